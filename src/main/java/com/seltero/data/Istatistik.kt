package com.seltero.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Toplam istatistik. */
data class Istatistik(val toplam: Int, val dogru: Int, val bugun: Int = 0, val seri: Int = 0) {
    /** Doğru cevapların yüzdesi; hiç cevap yokken 0. */
    val oran get() = if (toplam > 0) dogru * 100 / toplam else 0

    /**
     * Cevap zamanlarından bugün verilen cevap sayısını ve bugünden (bugün henüz cevap yoksa dünden)
     * geriye kesintisiz cevap verilen gün sayısını ekler.
     */
    fun gunlerle(zamanlar: List<Long>, bugunTarih: LocalDate = LocalDate.now()): Istatistik {
        val gunler = zamanlar.map { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate() }
        var gun = if (bugunTarih in gunler) bugunTarih else bugunTarih.minusDays(1)
        var seri = 0
        while (gun in gunler) { seri++; gun = gun.minusDays(1) }
        return copy(bugun = gunler.count { it == bugunTarih }, seri = seri)
    }
}
