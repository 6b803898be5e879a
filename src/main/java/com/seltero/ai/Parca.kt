/*
 * One piece tagged by Tur, carrying text, options and two answer strings.
 */
package com.seltero.ai

data class Parca(
    val tur: Tur,
    val metin: String,
    val secenekler: List<String>,
    val dogruCevap: String,
    val kagittaki: String,
)
