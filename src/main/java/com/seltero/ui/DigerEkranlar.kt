/*
 * Two screens that read their data from an OdevViewModel and their texts from the object in
 * LocalMetinler. The history screen collects the history list, the summary statistics and the per-subject
 * results as lifecycle-aware state, then renders them in one lazy column. Tapping a record opens a
 * detail dialog, and the clear button asks for confirmation before calling vm.gecmisiTemizle. The
 * settings screen edits local copies of the settings fields and writes them back to vm.ayarlar
 * only when the save button is pressed, then calls kaydedildi. Language chips are the exception:
 * they call vm.dilDegisti straight away.
 */
package com.seltero.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.seltero.data.Ayarlar
import com.seltero.data.CevapKaydi
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// --- Geçmiş ekranı ------------------------------------------------------------

@Composable
fun GecmisEkrani(vm: OdevViewModel, modifier: Modifier) {
    // t supplies every visible string, and its kod also serves as the locale code for date
    // formatting.
    val t = LocalMetinler.current
    val gecmis by vm.gecmis.collectAsStateWithLifecycle()
    val istatistik by vm.istatistik.collectAsStateWithLifecycle()
    val dersler by vm.dersler.collectAsStateWithLifecycle()
    // secili holds the record whose detail dialog is open, and null means no dialog is shown. Both
    // flags use plain remember, so they survive recomposition but are reset when the composable
    // leaves the composition.
    var secili by remember { mutableStateOf<CevapKaydi?>(null) }
    var temizleSor by remember { mutableStateOf(false) }
    // The formatter is rebuilt only when t.kod changes, so month names follow the current language
    // without creating a new formatter on every recomposition.
    val tarih = remember(t.kod) { SimpleDateFormat("d MMM yyyy HH:mm", Locale(t.kod)) }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Özet istatistikler
        item {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp)) {
                Row(
                    Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Stat("📚", istatistik.toplam.toString(), t.soru)
                    // The percent sign is placed before the number, so an oran of 75 is shown as
                    // "%75".
                    Stat("✅", "%${istatistik.oran}", t.basari)
                    Stat("📅", istatistik.bugun.toString(), t.bugun)
                    Stat("🔥", istatistik.seri.toString(), t.seri)
                }
            }
        }

        // Ders başarı grafiği
        if (dersler.isNotEmpty()) {
            // The whole subject section is a single lazy item, so every subject card is composed
            // together rather than lazily one by one.
            item {
                Column {
                    Text(t.derslereGore, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    dersler.forEach { d ->
                        Card(Modifier.fillMaxWidth().padding(vertical = 2.dp), shape = RoundedCornerShape(16.dp)) {
                            Column(Modifier.padding(12.dp)) {
                                Row(Modifier.fillMaxWidth()) {
                                    Text(dersEmoji(d.ders) + " " + d.ders, Modifier.weight(1f))
                                    Text(t.sonucOzet(d.dogru, d.toplam), fontWeight = FontWeight.SemiBold)
                                }
                                Spacer(Modifier.height(6.dp))
                                // Dividing by toplam as a Float keeps the fraction: 3 correct out
                                // of 4 gives 0.75. A subject with toplam 0 gets an empty bar
                                // instead of a division by zero.
                                LinearProgressIndicator(
                                    progress = { if (d.toplam > 0) d.dogru / d.toplam.toFloat() else 0f },
                                    modifier = Modifier.fillMaxWidth(),
                                    trackColor = MaterialTheme.colorScheme.surfaceVariant
                                )
                            }
                        }
                    }
                }
            }
        }

        // Liste başlığı
        if (gecmis.isEmpty()) {
            // Exactly one of these two items is emitted: the empty-state card when there is no
            // history, or the heading with the clear button otherwise.
            item {
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                    Text(t.henuzYok, Modifier.padding(24.dp).fillMaxWidth(),
                        textAlign = TextAlign.Center)
                }
            }
        } else {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(t.sonCevaplar, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    // This only raises the confirmation flag. The actual deletion happens in the
                    // dialog further down.
                    TextButton(onClick = { temizleSor = true }) {
                        Icon(Icons.Outlined.DeleteOutline, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp)); Text(t.temizle)
                    }
                }
            }
        }

        // Geçmiş kartları
        items(gecmis, key = { it.id }) { k ->
            Card(
                onClick = { secili = k },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp)
            ) {
                // The items call keys each card by record id, so Compose ties card state to its
                // record when entries are added or removed.
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(if (k.dogruMu) "✅" else "❌", style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.width(10.dp))
                    Column(Modifier.weight(1f)) {
                        // The summary is cut to two lines here. The full question text appears
                        // only in the detail dialog.
                        Text(k.soru, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        // zaman is passed to Date, so it is read as milliseconds since the epoch.
                        Text(tarih.format(Date(k.zaman)), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }

    // Detay diyaloğu
    secili?.let { k ->
        AlertDialog(
            onDismissRequest = { secili = null },
            confirmButton = { TextButton(onClick = { secili = null }) { Text(t.tamam) } },
            title = { Text(dersEmoji(k.ders) + " " + k.ders) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // The dialog body scrolls, so long questions and explanations stay reachable
                    // inside the dialog.
                    Text(k.soru, fontWeight = FontWeight.SemiBold)
                    Text(t.seninCevabin(k.cocugunCevabi))
                    // For a correct answer only the explanation is shown. For a wrong one, the
                    // correct-answer line comes first, then a blank line, then the explanation.
                    SonucKutusu(k.dogruMu, "",
                        if (k.dogruMu) k.aciklama else t.dogruCevap(k.dogruCevap) + "\n\n" + k.aciklama)
                }
            }
        )
    }

    if (temizleSor) {
        // Choosing yes clears the history through the view model and then closes the dialog.
        // Dismissing the dialog or choosing no only closes it.
        AlertDialog(
            onDismissRequest = { temizleSor = false },
            confirmButton = {
                TextButton(onClick = { vm.gecmisiTemizle(); temizleSor = false }) { Text(t.sil) }
            },
            dismissButton = { TextButton(onClick = { temizleSor = false }) { Text(t.vazgec) } },
            title = { Text(t.gecmisSilinsin) }
        )
    }
}

@Composable
private fun Stat(emoji: String, deger: String, etiket: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(emoji, fontSize = 22.sp)
        Text(deger, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(etiket, style = MaterialTheme.typography.bodySmall)
    }
}

// --- Ayarlar ekranı -----------------------------------------------------------

@Composable
fun AyarlarEkrani(vm: OdevViewModel, modifier: Modifier, kaydedildi: () -> Unit) {
    val t = LocalMetinler.current
    // The settings are read directly rather than collected from a flow, so changes made elsewhere
    // do not refresh this screen while it is shown.
    val ayarlar = vm.ayarlar
    // Local copies let the user type freely without touching stored settings until save. Because
    // remember has no keys, they are seeded from ayarlar only on first composition.
    var apiKey by remember { mutableStateOf(ayarlar.apiKey) }
    var cocukAdi by remember { mutableStateOf(ayarlar.cocukAdi) }
    var modelSecimi by remember { mutableStateOf(ayarlar.model) }
    // goster controls whether the key field shows plain text. It starts false, so the key is
    // masked by default.
    var goster by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text(t.ayarlar, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)

        OutlinedTextField(
            value = cocukAdi, onValueChange = { cocukAdi = it },
            modifier = Modifier.fillMaxWidth(), label = { Text(t.cocukAdi) }, singleLine = true
        )

        // With goster false, PasswordVisualTransformation masks the displayed characters while the
        // state still holds the real key.
        OutlinedTextField(
            value = apiKey, onValueChange = { apiKey = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(t.apiAnahtari) },
            visualTransformation = if (goster) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { goster = !goster }) {
                    Icon(if (goster) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility, null)
                }
            },
            singleLine = true
        )
        Text(t.anahtarBilgi, style = MaterialTheme.typography.bodySmall)

        // Dil seçimi
        Text(t.dil, style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A chip counts as selected when its kod equals t.kod. Tapping one switches the
            // language through the view model at once, without waiting for save.
            DILLER.forEach { d ->
                val secili = t.kod == d.kod
                FilterChip(
                    selected = secili,
                    onClick = { vm.dilDegisti(d.kod) },
                    label = { Text(d.dilAdi) }
                )
            }
        }

        // Model seçimi
        Text(t.model, style = MaterialTheme.typography.titleMedium)
        // The index i picks the display name from t.modelAdlari, so that list must follow the
        // order of Ayarlar.MODELLER and be at least as long. The second part of each pair is
        // ignored here.
        Ayarlar.MODELLER.forEachIndexed { i, (kod, _) ->
            Row(
                Modifier.fillMaxWidth().clickable { modelSecimi = kod },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = modelSecimi == kod, onClick = { modelSecimi = kod })
                Text(t.modelAdlari[i])
            }
        }

        // The three fields are written back to ayarlar one after another, and kaydedildi runs only
        // after all of them are set. Leaving the screen without pressing this button discards the
        // edits.
        Button(
            onClick = {
                ayarlar.apiKey = apiKey
                ayarlar.cocukAdi = cocukAdi
                ayarlar.model = modelSecimi
                kaydedildi()
            },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp)
        ) { Text(t.kaydet, fontSize = 17.sp) }
    }
}
