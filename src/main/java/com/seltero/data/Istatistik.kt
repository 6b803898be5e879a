package com.seltero.data

/** Toplam istatistik. */
data class Istatistik(val toplam: Int, val dogru: Int)
