/*
 * Immutable record of five strings plus a list of option strings.
 */
package com.seltero.ai

data class KontrolGirdisi(
    val id: String,
    val baglam: String,
    val cumle: String,
    val secenekler: List<String>,
    val beklenen: String,
    val ogrenci: String,
)
