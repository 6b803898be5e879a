package com.seltero.data

/** Ders bazında istatistik. */
data class DersIstatistik(val ders: String, val toplam: Int, val dogru: Int)
