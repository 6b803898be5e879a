/*
 * Value-compared holder of two strings and an ordered list of Madde entries.
 */
package com.seltero.ai

data class Bolum(
    val baslik: String,
    val aciklama: String,
    val maddeler: List<Madde>,
)
