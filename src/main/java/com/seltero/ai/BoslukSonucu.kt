/*
 * Value-compared result pairing a Boolean flag with two descriptive strings.
 */
package com.seltero.ai

data class BoslukSonucu(
    val dogruMu: Boolean,
    val dogruCevap: String,
    val aciklama: String,
)
