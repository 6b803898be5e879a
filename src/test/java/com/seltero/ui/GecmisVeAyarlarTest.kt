package com.seltero.ui

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.seltero.MainActivity
import com.seltero.ai.Bolum
import com.seltero.ai.Madde
import com.seltero.ai.Parca
import com.seltero.ai.Sayfa
import com.seltero.ai.Tur
import com.seltero.data.AppDb
import com.seltero.data.Ayarlar
import com.seltero.data.CevapKaydi
import com.seltero.data.DersIstatistik
import com.seltero.data.Istatistik
import com.seltero.stubs.AnthropicSunucusu
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GecmisVeAyarlarTest {
    @get:Rule val kural = createAndroidComposeRule<MainActivity>()
    private val ai = AnthropicSunucusu("k").also { System.setProperty("seltero.anthropic", it.adres) }
    private val vm get() = ViewModelProvider(kural.activity)[OdevViewModel::class.java]
    private val t get() = metinler(vm.dil.value)
    private val dao get() = AppDb.get(kural.activity).dao()

    @After fun kapat() = ai.close()

    private fun bekle(metin: String) = kural.waitUntil(10_000) {
        kural.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tikla(metin: String) = kural.onNodeWithText(metin).performClick()

    /** A page of one item per answer pair (blank's answer, child's answer), checked through the view model. */
    private fun kontrolEt(ders: String, vararg cevaplar: Pair<String, String>) {
        val maddeler = cevaplar.map { (dogru, _) -> Madde("1", listOf(Parca(Tur.METIN, "$dogru?", emptyList(), "", ""),
            Parca(Tur.BOSLUK, "", emptyList(), dogru, ""))) }
        kural.runOnIdle {
            vm.durumuAyarla(EkranDurumu(sayfa = Sayfa(ders, "", listOf(Bolum("", "", maddeler))),
                cevaplar = cevaplar.mapIndexed { i, (_, c) -> anahtar(0, i, 1) to c }.toMap()))
            vm.kontrolEt()
        }
        kural.waitUntil(10_000) { vm.durum.value.sonuclar.isNotEmpty() }
    }

    @Test fun gecmisKayitlariVeIstatistikleriGosterir() {
        runBlocking { dao.hepsiniSil() }
        vm.ayarlar.apiKey = "k"
        kontrolEt("Matematik", "4" to "4", "6" to "5")
        kontrolEt("Fen", "su" to "Su")
        tikla(t.sekmeGecmis)
        bekle(t.sonucOzet(1, 2))
        kural.onNodeWithText("%66").assertExists()
        kural.onNodeWithText(t.sonucOzet(1, 1)).assertExists()
        assertEquals(2, kural.onAllNodesWithText("3").fetchSemanticsNodes().size) // solved and today
        kural.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("1) 6? ____"))
        tikla("1) 6? ____")
        kural.onNodeWithText(t.seninCevabin("5")).assertExists()
        kural.onNodeWithText(t.dogruCevap("6"), substring = true).assertExists()
        tikla(t.tamam)

        kural.onNodeWithText(t.temizle).performClick()
        tikla(t.vazgec)
        kural.onNodeWithText(t.sonCevaplar).assertExists()
        kural.onNodeWithText(t.temizle).performClick()
        kural.onNodeWithText(t.gecmisSilinsin).assertExists()
        tikla(t.sil)
        bekle(t.henuzYok)
    }

    @Test fun ayarlarKaydedilinceKalirDilHemenDegisir() {
        tikla(t.sekmeAyarlar)
        kural.onNodeWithText(t.cocukAdi).performTextInput("  Ada ")
        kural.onNodeWithText(t.apiAnahtari).performTextInput(" anahtar ")
        kural.onNodeWithText(t.modelAdlari[1]).performScrollTo().performClick()
        kural.onNodeWithText(t.kaydet).performScrollTo().performClick()
        kural.onNodeWithText(t.merhabaAd("Ada")).assertExists()

        tikla(t.sekmeAyarlar)
        kural.onNodeWithText(t.cocukAdi).performTextClearance()
        tikla(t.sekmeOdev)
        kural.onNodeWithText(t.merhabaAd("Ada")).assertExists()
        tikla(t.sekmeAyarlar)
        tikla("Русский")
        kural.onNodeWithText(metinler("ru").sekmeOdev).assertExists()

        kural.activityRule.scenario.recreate()
        val a = Ayarlar(kural.activity)
        assertEquals(listOf("Ada", "anahtar", Ayarlar.MODELLER[1].first, "ru"), listOf(a.cocukAdi, a.apiKey, a.model, a.dil))
        tikla(metinler("ru").sekmeOdev)
        kural.onNodeWithText(metinler("ru").merhabaAd("Ada")).assertExists()
    }

    @Test fun veriKurallari() = runBlocking {
        dao.hepsiniSil()
        assertEquals(Istatistik(0, 0), dao.istatistik().first())
        listOf(3L to "Fen", 1L to "Matematik", 2L to "Fen").forEach { (zaman, ders) ->
            dao.ekle(CevapKaydi(zaman = zaman, ders = ders, soru = "", cocugunCevabi = "", dogruCevap = "",
                dogruMu = ders == "Fen", aciklama = ""))
        }
        assertEquals(listOf(3L, 2L, 1L), dao.hepsi().first().map { it.zaman })
        assertEquals(listOf(DersIstatistik("Fen", 2, 2), DersIstatistik("Matematik", 1, 0)), dao.dersler().first())
        assertEquals(66, dao.istatistik().first()!!.oran)

        val bugun = LocalDate.of(2026, 12, 24)
        fun an(gun: Long) = bugun.minusDays(gun).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(Istatistik(0, 0, 2, 2), Istatistik(0, 0).gunlerle(listOf(an(0), an(0), an(1), an(3)), bugun))
        assertEquals(Istatistik(0, 0, 0, 1), Istatistik(0, 0).gunlerle(listOf(an(1), an(3)), bugun))

        val ayarlar = Ayarlar(kural.activity)
        ayarlar.cocukAdi = " Ali "
        assertEquals("Ali", ayarlar.cocukAdi)
        Locale.setDefault(Locale.GERMAN)
        assertEquals("tr", Ayarlar(kural.activity).dil)
        Locale.setDefault(Locale("ru"))
        assertEquals("ru", Ayarlar(kural.activity).dil)
        Locale.setDefault(Locale.US)
    }
}
