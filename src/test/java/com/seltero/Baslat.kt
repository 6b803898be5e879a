/*
 * The start command (see README): MainActivity in Robolectric, with the stand-ins of stubs/
 * running and the app pointed at them, prints what its first screen shows. Left out of `mvn test`.
 */
package com.seltero

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.seltero.stubs.AnthropicSunucusu
import com.seltero.stubs.GuncellemeSunucusu
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class Baslat {
    private val ai = AnthropicSunucusu(System.getProperty("anahtar", "yerel-anahtar"))
    private val guncelleme = GuncellemeSunucusu(File("stubs/guncelleme"))

    init {
        System.setProperty("seltero.anthropic", ai.adres)
        System.setProperty("seltero.guncelleme", guncelleme.adres)
    }

    @get:Rule val kural = createAndroidComposeRule<MainActivity>()

    @Test fun baslat() {
        kural.waitForIdle()
        println(kural.onRoot().printToString(100))
        ai.close()
        guncelleme.close()
    }
}
