/*
 * The homework tab: photos and a note go to OdevViewModel.sayfayiHazirla, the page of blanks it
 * returns is filled in here and graded by kontrolEt, and each graded blank shows its result box.
 * Also holds the screen state and the small pieces that the other screens share.
 */
package com.seltero.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.seltero.ai.BoslukSonucu
import com.seltero.ai.Sayfa
import com.seltero.ai.Tur

/** Ödev ekranının bütün durumu. */
data class EkranDurumu(
    val fotolar: List<Bitmap> = emptyList(),
    val ekNot: String = "",
    val yukleniyor: Boolean = false,
    val sayfa: Sayfa? = null,
    val cevaplar: Map<String, String> = emptyMap(),
    val sonuclar: Map<String, BoslukSonucu> = emptyMap(),
    val yorum: String = "",
    val hata: String? = null,
    val kontrolEdiliyor: Boolean = false,
)

val Kirmizi = Color(0xFFC62828)
private val Yesil = Color(0xFF2E7D32)

/** Doğru için yeşil, yanlış için kırmızı kenarlı bir sonuç kutusu; boş başlık gösterilmez. */
@Composable
fun SonucKutusu(dogruMu: Boolean, baslik: String, metin: String) {
    val renk = if (dogruMu) Yesil else Kirmizi
    Column(
        Modifier.fillMaxWidth().background(renk.copy(alpha = 0.12f), RoundedCornerShape(12.dp)).padding(10.dp)
    ) {
        if (baslik.isNotBlank()) Text(baslik, color = renk, fontWeight = FontWeight.Bold)
        if (metin.isNotBlank()) Text(metin)
    }
}

/** Ders adından bir simge; tanınmayan derslerde kitap. */
fun dersEmoji(ders: String): String {
    val d = ders.lowercase()
    return when {
        listOf("mat", "мат").any { it in d } -> "🔢"
        listOf("ingiliz", "english", "англ").any { it in d } -> "🔤"
        listOf("türk", "turk", "рус", "russian").any { it in d } -> "📖"
        listOf("fen", "science", "физ", "хим", "биол").any { it in d } -> "🔬"
        else -> "📘"
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OdevEkrani(vm: OdevViewModel, modifier: Modifier) {
    val t = LocalMetinler.current
    val d by vm.durum.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    var orijinal by remember { mutableStateOf(false) }
    val kamera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
        if (bmp != null) vm.fotoEkle(listOf(bmp))
    }
    val galeri = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uriler ->
        vm.fotoEkle(uriler.mapNotNull { u ->
            ctx.contentResolver.openInputStream(u)?.use { BitmapFactory.decodeStream(it) }
        })
    }

    Column(
        modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val ad = vm.ayarlar.cocukAdi
        Text(if (ad.isBlank()) t.merhaba else t.merhabaAd(ad), style = MaterialTheme.typography.headlineSmall)
        Text(t.birlikteCozelim)

        val sayfa = d.sayfa
        if (sayfa == null || orijinal) {
            if (sayfa == null) {
                Text(t.yukleBaslik, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(t.yukleAciklama, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { kamera.launch(null) }) { Text(t.kamera) }
                    Button(onClick = { galeri.launch("image/*") }) { Text(t.galeri) }
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                d.fotolar.forEachIndexed { i, foto ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(foto.asImageBitmap(), null, Modifier.size(if (sayfa == null) 96.dp else 280.dp))
                        if (sayfa == null) TextButton(onClick = { vm.fotoSil(i) }) { Text(t.kaldir) }
                    }
                }
            }
        }
        if (sayfa == null) {
            OutlinedTextField(
                value = d.ekNot, onValueChange = vm::ekNotDegisti,
                modifier = Modifier.fillMaxWidth(), label = { Text(t.notEtiket) }
            )
            BeklemeVeyaDugme(d.yukleniyor, t.hazirlaniyor, t.sayfayiHazirla, vm::sayfayiHazirla)
        } else {
            Text(dersEmoji(sayfa.ders) + " " + sayfa.ders, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge)
            if (sayfa.konu.isNotBlank()) Text(sayfa.konu)
            TextButton(onClick = { orijinal = !orijinal }) { Text(if (orijinal) t.orijinalGizle else t.orijinalGoster) }
            sayfa.bolumler.forEachIndexed { b, bolum ->
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (bolum.baslik.isNotBlank()) Text(bolum.baslik, fontWeight = FontWeight.Bold)
                        if (bolum.aciklama.isNotBlank()) Text(bolum.aciklama, style = MaterialTheme.typography.bodySmall)
                        bolum.maddeler.forEachIndexed { mi, madde ->
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                if (madde.no.isNotBlank()) Text("${madde.no})", fontWeight = FontWeight.Bold)
                                madde.parcalar.forEachIndexed { p, parca ->
                                    val id = anahtar(b, mi, p)
                                    val cevap = d.cevaplar[id].orEmpty()
                                    val acik = d.sonuclar.isEmpty() && !d.kontrolEdiliyor
                                    when (parca.tur) {
                                        Tur.METIN -> Text(parca.metin)
                                        Tur.BOSLUK -> OutlinedTextField(
                                            value = cevap, onValueChange = { vm.cevapDegisti(id, it) },
                                            enabled = acik, singleLine = true, modifier = Modifier.width(160.dp)
                                        )
                                        Tur.SECIM -> parca.secenekler.forEach { s ->
                                            FilterChip(
                                                selected = cevap == s, enabled = acik,
                                                onClick = { vm.cevapDegisti(id, s) }, label = { Text(s) }
                                            )
                                        }
                                    }
                                }
                            }
                            madde.parcalar.forEachIndexed { p, _ ->
                                val id = anahtar(b, mi, p)
                                val s = d.sonuclar[id] ?: return@forEachIndexed
                                val cevap = d.cevaplar[id].orEmpty()
                                if (s.dogruMu) SonucKutusu(true, t.dogruMu, s.aciklama)
                                else SonucKutusu(false, t.yanlisMi,
                                    (if (cevap.isBlank()) t.bosBirakilmis(s.dogruCevap) else t.yanlisDogrusu(cevap, s.dogruCevap)) +
                                            "\n" + s.aciklama)
                            }
                        }
                    }
                }
            }

            val yerler = OdevViewModel.bosluklar(sayfa)
            if (d.sonuclar.isEmpty()) {
                Text(t.doldurBilgi(yerler.count { d.cevaplar[it.first].isNullOrBlank() }, yerler.size))
                BeklemeVeyaDugme(d.kontrolEdiliyor, t.ogretmenBakiyor, t.kontrolEt, vm::kontrolEt)
            } else {
                val dogru = d.sonuclar.values.count { it.dogruMu }
                val bos = d.sonuclar.count { (k, s) -> !s.dogruMu && d.cevaplar[k].isNullOrBlank() }
                Text(t.dogruOzet(dogru, d.sonuclar.size - dogru - bos, bos), fontWeight = FontWeight.Bold)
                if (d.yorum.isNotBlank()) Text(d.yorum)
                if (dogru < d.sonuclar.size) {
                    Button(onClick = vm::yenidenDene, modifier = Modifier.fillMaxWidth()) { Text(t.yanlislariTekrar) }
                }
            }
            OutlinedButton(onClick = { orijinal = false; vm.sifirla() }, modifier = Modifier.fillMaxWidth()) {
                Text(t.yeniSayfa)
            }
        }
    }

    d.hata?.let { h ->
        AlertDialog(
            onDismissRequest = vm::hataKapat,
            confirmButton = { TextButton(onClick = vm::hataKapat) { Text(t.tamam) } },
            text = { Text(h) }
        )
    }
}

@Composable
private fun BeklemeVeyaDugme(bekliyor: Boolean, bekleme: String, dugme: String, tikla: () -> Unit) {
    if (bekliyor) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(24.dp))
            Text(bekleme, Modifier.padding(start = 12.dp))
        }
    } else {
        Button(onClick = tikla, modifier = Modifier.fillMaxWidth()) { Text(dugme) }
    }
}
