/*
 * Top of the nesting Sayfa, Bolum, Madde, Parca, plus two strings.
 */
package com.seltero.ai

data class Sayfa(
    val ders: String,
    val konu: String,
    val bolumler: List<Bolum>,
)
