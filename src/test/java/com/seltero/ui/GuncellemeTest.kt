/*
 * Drives the update flow of MainActivity against a local GuncellemeSunucusu that serves a
 * temporary folder. The field initializers write surum.json and the apk, then point
 * seltero.guncelleme at the server before the Compose rule launches the activity. One test follows
 * the flow from the offered version to the install intent, and the other calls Guncelleme.kontrol
 * directly.
 */
package com.seltero.ui

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.seltero.MainActivity
import com.seltero.stubs.GuncellemeSunucusu
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class GuncellemeTest {
    private val klasor = Files.createTempDirectory("guncelleme").toFile()
    /**
     * Byte i holds i.toByte(), so the 200,000 bytes cycle through 256 values and a truncated or
     * shifted download fails the final comparison.
     */
    private val apk = ByteArray(200_000) { it.toByte() }
    private val sunucu = GuncellemeSunucusu(klasor).also {
        klasor.resolve("surum.json").writeText("""{"kod": 5, "ad": "5.0", "apk": "yeni.apk", "notlar": {"tr": "Yenilikler"}}""")
        klasor.resolve("yeni.apk").writeBytes(apk)
        System.setProperty("seltero.guncelleme", it.adres)
    }

    @get:Rule val kural = createAndroidComposeRule<MainActivity>()

    @After fun kapat() = sunucu.close()

    /**
     * Polls for up to 10,000 ms until any node shows the text, and fails the test on timeout.
     */
    private fun bekle(metin: String) = kural.waitUntil(10_000) {
        kural.onAllNodesWithText(metin).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun yeniSurumIndirilipKurulur() {
        val t = metinler("en")
        bekle(t.gMetin("5.0"))
        kural.onNodeWithText("Yenilikler").assertExists()
        kural.onNodeWithText(t.gGuncelle).performClick()
        // Without install permission, the first click only shows the permission text; the second
        // click starts the installer after the shadow package manager grants permission.
        bekle(t.gIzin)

        val uygulama = kural.activity.application
        shadowOf(uygulama.packageManager).setCanRequestPackageInstalls(true)
        kural.onNodeWithText(t.gGuncelle).performClick()
        val acilan = shadowOf(uygulama).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, acilan.action)
        assertEquals("application/vnd.android.package-archive", acilan.type)
        assertEquals(apk.toList(), uygulama.filesDir.resolve("guncelleme/guncelleme.apk").readBytes().toList())
    }

    @Test fun ayniSurumdeYaDaSunucuYokkenGuncellemeYok() {
        klasor.resolve("surum.json").writeText("""{"kod": 4, "ad": "4.0", "apk": "yeni.apk"}""")
        assertNull(runBlocking { Guncelleme.kontrol() })
        // With the server stopped, the second check hits a closed port, and kontrol is expected to
        // return null rather than throw.
        sunucu.close()
        assertNull(runBlocking { Guncelleme.kontrol() })
    }
}
