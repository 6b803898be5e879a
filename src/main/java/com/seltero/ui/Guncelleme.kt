/*
 * Shows an update dialog that cannot be dismissed once a check reports a new release, then
 * downloads the package and opens the installer. The check runs once; until it yields a non-null
 * Bilgi, nothing is drawn. basla drives the flow: yuzde tracks download progress, inen keeps the
 * finished file, and mesaj carries any error text. The button stays disabled while yuzde is
 * non-null, which stops a second download from starting while one is running.
 */
package com.seltero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import java.io.File

/**
 * Açılışta güncelleme denetlenir; yeni sürüm varsa kapatılamayan bir diyalog
 * gösterilir, APK indirilip sistem yükleyicisi açılır.
 */
@Composable
fun GuncellemeKapisi() {
    val t = LocalMetinler.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var bilgi by remember { mutableStateOf<Guncelleme.Bilgi?>(null) }
    var yuzde by remember { mutableStateOf<Int?>(null) }
    var mesaj by remember { mutableStateOf<String?>(null) }
    var inen by remember { mutableStateOf<File?>(null) }

    // The Unit key runs the check once when this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { bilgi = Guncelleme.kontrol() }

    // While bilgi is null the function returns early, so no dialog is shown.
    val b = bilgi ?: return

    fun basla() {
        mesaj = null
        // Daha önce indirildiyse yeniden indirmeden yükleyici açılır.
        val f = inen
        if (f != null) {
            if (!Guncelleme.kur(ctx, f)) mesaj = t.gIzin
            return
        }
        scope.launch {
            try {
                // Setting 0 first disables the button and shows the bar at 0% before the first
                // progress callback.
                yuzde = 0
                val dosya = Guncelleme.indir(ctx, b.apk) { yuzde = it }
                // The file is stored before installing, so if kur fails a later tap reuses it
                // instead of downloading again.
                inen = dosya
                yuzde = null
                if (!Guncelleme.kur(ctx, dosya)) mesaj = t.gIzin
            } catch (e: Exception) {
                yuzde = null
                // Clearing yuzde enables the button again, and gHata as the message switches its
                // label to gTekrar.
                mesaj = t.gHata
            }
        }
    }

    // The empty onDismissRequest and the properties below keep the dialog open on back press and
    // outside taps.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            Button(onClick = ::basla, enabled = yuzde == null) {
                Text(if (mesaj == t.gHata) t.gTekrar else t.gGuncelle)
            }
        },
        title = { Text("\uD83D\uDE80 " + t.gBaslik, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(t.gMetin(b.ad))
                // Dile özgü not yoksa Türkçe nota düşülür.
                val not = (b.notlar?.optString(t.kod) ?: "").ifBlank { b.notlar?.optString("tr") ?: "" }
                if (!not.isBlank()) {
                    Text(not, style = MaterialTheme.typography.bodySmall)
                }
                yuzde?.let { y ->
                    LinearProgressIndicator(progress = { y / 100f }, modifier = Modifier.fillMaxWidth())
                    Text(t.gIndiriliyor(y))
                }
                mesaj?.let { Text(it, color = Kirmizi) }
            }
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    )
}
