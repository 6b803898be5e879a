package com.seltero

import android.graphics.Bitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.seltero.stubs.AnthropicSunucusu
import com.seltero.ui.OdevViewModel
import com.seltero.ui.metinler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OdevEkraniTest {
    @get:Rule val kural = createAndroidComposeRule<MainActivity>()
    private val ai = AnthropicSunucusu("test-anahtar").also { System.setProperty("seltero.anthropic", it.adres) }

    @After fun kapat() = ai.close()

    private fun bekle(metin: String) = kural.waitUntil(10_000) {
        kural.onAllNodesWithText(metin, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tikla(metin: String) = kural.onNodeWithText(metin).performScrollTo().performClick()

    private fun hataVar(metin: String) {
        kural.onNodeWithText(metin).assertExists()
        kural.onNodeWithText(t.tamam).performClick()
    }

    private val vm get() = ViewModelProvider(kural.activity)[OdevViewModel::class.java]
    private val t get() = metinler(vm.dil.value)

    @Test fun sayfaHazirlanirDoldurulurVeKontrolEdilir() {
        kural.onNodeWithText(t.sekmeOdev).assertExists()
        tikla(t.sayfayiHazirla)
        hataVar(t.hApiKey)
        vm.ayarlar.apiKey = "test-anahtar"
        tikla(t.sayfayiHazirla)
        hataVar(t.hFoto)

        val foto = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        kural.runOnIdle { vm.fotoEkle(listOf(foto, foto)) }
        kural.onNodeWithText(t.notEtiket).performTextInput("# Matematik; 2 + 2 = [4]; 3 + 3 = [6:5]; 7 {*tek|çift}")
        tikla(t.sayfayiHazirla)
        bekle("2 fotoğraf")
        kural.onNodeWithText(t.doldurBilgi(2, 3)).assertExists()

        val alanlar = kural.onAllNodes(hasSetTextAction())
        alanlar[1].performTextClearance()
        tikla(t.kontrolEt)
        hataVar(t.hDoldur)

        alanlar[0].performTextInput("4")
        alanlar[1].performTextInput("5")
        tikla("tek")
        tikla(t.kontrolEt)
        bekle(t.dogruOzet(2, 1, 0))
        // Only the wrong blank went to the stand-in: the two local matches needed no request.
        kural.onNodeWithText("1 cevaptan 0 tanesi doğru.").assertExists()
        kural.onNodeWithText(t.yanlisDogrusu("5", "6"), substring = true).assertExists()

        tikla(t.yanlislariTekrar)
        kural.runOnIdle { assertEquals(setOf("0.0.1", "0.2.1"), vm.durum.value.cevaplar.keys) }
        tikla(t.yeniSayfa)
        kural.onNodeWithText(t.sayfayiHazirla).assertExists()
        kural.runOnIdle { assertEquals(0, vm.durum.value.fotolar.size) }
    }
}
