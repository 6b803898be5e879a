/*
 * Groups the string no with an ordered list of Parca pieces.
 */
package com.seltero.ai

data class Madde(
    val no: String,
    val parcalar: List<Parca>,
)
