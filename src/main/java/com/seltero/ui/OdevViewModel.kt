/*
 * Holds the state of a homework-check screen: photographed pages go to OdevAI to be turned into a
 * page of blanks, the user fills the blanks, and answers are graded and saved to the database. All
 * screen state lives in one EkranDurumu inside _durum. sayfayiHazirla fills the page and the starting
 * answers. kontrolEt grades obvious matches locally, sends the rest to the AI and hands both to
 * bitir. bitir publishes the results and stores one CevapKaydi per graded blank. Blanks are
 * addressed everywhere by the section.item.part key from anahtar, as listed by bosluklar.
 */
package com.seltero.ui

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.seltero.ai.BoslukSonucu
import com.seltero.ai.KontrolGirdisi
import com.seltero.ai.Madde
import com.seltero.ai.OdevAI
import com.seltero.ai.Parca
import com.seltero.ai.Sayfa
import com.seltero.ai.Tur
import com.seltero.data.AppDb
import com.seltero.data.Ayarlar
import com.seltero.data.CevapKaydi
import com.seltero.data.Istatistik
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

// Key of a blank on the page: section, item and part index
fun anahtar(b: Int, m: Int, p: Int) = "$b.$m.$p"

class OdevViewModel(app: Application) : AndroidViewModel(app) {

    val ayarlar = Ayarlar(app)
    private val dao = AppDb.get(app).dao()

    private val _durum = MutableStateFlow(EkranDurumu())
    val durum: StateFlow<EkranDurumu> = _durum

    fun dilDegisti(kod: String) {
        ayarlar.dil = kod
        _dil.value = kod
    }

    /**
     * Lazily starts collecting on the first subscriber and then keeps collecting for the life of
     * viewModelScope. It shows the empty default until the database emits.
     */
    val gecmis = dao.hepsi().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val istatistik = dao.istatistik().filterNotNull().combine(dao.hepsi()) { i, l -> i.gunlerle(l.map { it.zaman }) }
        .stateIn(viewModelScope, SharingStarted.Lazily, Istatistik(0, 0))
    val dersler = dao.dersler().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val _dil = MutableStateFlow(ayarlar.dil)
    val dil: StateFlow<String> = _dil
    /**
     * Re-read on every access, so messages follow a language chosen through dilDegisti.
     */
    private val t get() = metinler(_dil.value)

    /**
     * A new client is built per request, so a changed key, model or language applies to the next
     * call.
     */
    private fun ai() = OdevAI(ayarlar.apiKey, ayarlar.model, t)

    fun fotoEkle(bmp: List<Bitmap>) = _durum.update {
        // New photos are appended and the list is cut to MAX_FOTO. With 3 stored and 4 added, only
        // the first 2 new ones are kept.
        it.copy(fotolar = (it.fotolar + bmp).take(MAX_FOTO))
    }

    fun fotoSil(index: Int) = _durum.update {
        // Removes by position; an index out of range leaves the list unchanged.
        it.copy(fotolar = it.fotolar.filterIndexed { i, _ -> i != index })
    }

    fun ekNotDegisti(s: String) = _durum.update { it.copy(ekNot = s) }

    internal fun durumuAyarla(d: EkranDurumu) {
        _durum.value = d
    }

    fun hataKapat() = _durum.update { it.copy(hata = null) }
    fun sifirla() {
        _durum.value = EkranDurumu()
    }

    fun sayfayiHazirla() {
        // This snapshot is what gets sent, so photos or a note changed during the request are not
        // used.
        val k = _durum.value
        if (ayarlar.apiKey.isBlank()) {
            hata(t.hApiKey); return
        }
        if (k.fotolar.isEmpty()) {
            hata(t.hFoto); return
        }
        _durum.update { it.copy(yukleniyor = true) }
        viewModelScope.launch {
            try {
                val sayfa = withContext(Dispatchers.IO) { ai().sayfayiCikar(k.fotolar, k.ekNot) }
                val yerler = bosluklar(sayfa)
                if (yerler.isEmpty()) {
                    _durum.update { it.copy(yukleniyor = false, hata = t.hBoslukYok) }; return@launch
                }
                // Seeds answers from what is already written on the paper. For a choice part, only
                // an option equal to that text, ignoring case, is used. Blank values are left out,
                // so unfilled blanks have no key.
                val baslangic = yerler.mapNotNull { (id, _, p) ->
                    val v = when (p.tur) {
                        Tur.SECIM -> p.secenekler.firstOrNull {
                            it.equals(
                                p.kagittaki, ignoreCase = true
                            )
                        } ?: ""

                        else -> p.kagittaki
                    }
                    if (v.isBlank()) null else id to v
                }.toMap()
                // A new page replaces earlier answers and clears old results and the comment.
                _durum.update {
                    it.copy(
                        yukleniyor = false,
                        sayfa = sayfa,
                        cevaplar = baslangic,
                        sonuclar = emptyMap(),
                        yorum = ""
                    )
                }
            } catch (e: Exception) {
                _durum.update { it.copy(yukleniyor = false, hata = e.message ?: t.hBilinmeyen) }
            }
        }
    }

    fun cevapDegisti(k: String, c: String) = _durum.update { it.copy(cevaplar = it.cevaplar + (k to c)) }

    /**
     * Keeps answers whose result is true or missing and drops the wrong ones. For results {a:
     * true, b: false} and answers a, b, c, it keeps a and c.
     */
    fun yenidenDene() = _durum.update {
        it.copy(
            cevaplar = it.cevaplar.filterKeys { k ->
                it.sonuclar[k]?.dogruMu != false
            },
            sonuclar = emptyMap(),
            yorum = ""
        )
    }

    fun kontrolEt() {
        val k = _durum.value
        val sayfa = k.sayfa ?: return
        val yerler = bosluklar(sayfa)
        // Grading needs at least one non-blank answer across all blanks.
        if (yerler.all { k.cevaplar[it.first].isNullOrBlank() }) {
            hata(t.hDoldur); return
        }
        val otomatik = mutableMapOf<String, BoslukSonucu>()
        val aiIcin = mutableListOf<KontrolGirdisi>()
        for ((id, yer, p) in yerler) {
            val c = k.cevaplar[id].orEmpty().trim()
            // An exact normalized match is marked correct without the AI. For example, "A) 3,5"
            // against "3.5" becomes "3.5" on both sides. Empty answers always go to the AI.
            if (c.isNotBlank() && normalize(c) == normalize(p.dogruCevap)) {
                otomatik[id] = BoslukSonucu(true, p.dogruCevap, "")
            } else {
                val (b, mi) = yer
                val bolum = sayfa.bolumler[b]
                aiIcin += KontrolGirdisi(
                    id, listOf(bolum.baslik, bolum.aciklama).filter { it.isNotBlank() }.joinToString("\n"),
                    cumle(bolum.maddeler[mi], id, b, mi), p.secenekler, p.dogruCevap, c
                )
            }
        }
        // If every blank matched locally, no request is made and no API key is needed.
        if (aiIcin.isEmpty()) {
            bitir(otomatik, t.hepsiDogru); return
        }
        if (ayarlar.apiKey.isBlank()) {
            hata(t.hApiKey); return
        }
        _durum.update { it.copy(kontrolEdiliyor = true) }
        viewModelScope.launch {
            try {
                val (sonuc, yorum) = withContext(Dispatchers.IO) {
                    ai().kontrolEt(sayfa.ders, aiIcin, ayarlar.cocukAdi)
                }
                // Every blank sent gets a result. One missing from the reply counts as wrong, with
                // the expected answer shown.
                val birlesik = aiIcin.associate { g ->
                    g.id to (sonuc[g.id]
                        ?: BoslukSonucu(false, g.beklenen, ""))
                }
                bitir(otomatik + birlesik, yorum)
            } catch (e: Exception) {
                _durum.update { it.copy(kontrolEdiliyor = false, hata = e.message ?: t.hBilinmeyen) }
            }
        }
    }

    private fun bitir(sonuc: Map<String, BoslukSonucu>, yorum: String) {
        val k = _durum.value
        _durum.update { it.copy(sonuclar = sonuc, kontrolEdiliyor = false, yorum = yorum) }
        // Results are published before this check, but nothing is saved when there is no page.
        val sayfa = k.sayfa ?: return
        viewModelScope.launch {
            // Writes one record per graded blank, in page order, using the answer text from the
            // snapshot taken in bitir.
            bosluklar(sayfa).forEach { (id, yer, _) ->
                val s = sonuc[id] ?: return@forEach
                val (b, mi) = yer
                dao.ekle(
                    CevapKaydi(
                        ders = sayfa.ders, soru = cumle(sayfa.bolumler[b].maddeler[mi], id, b, mi),
                        cocugunCevabi = k.cevaplar[id].orEmpty(), dogruCevap = s.dogruCevap,
                        dogruMu = s.dogruMu, aciklama = s.aciklama
                    )
                )
            }
        }
    }

    // Renders the item as one line; the blank with key hedef is shown as "____", the others as "(…)"
    private fun cumle(m: Madde, hedef: String, b: Int, mi: Int): String {
        val sb = StringBuilder()
        if (m.no.isNotBlank()) sb.append("${m.no}) ")
        m.parcalar.forEachIndexed { i, p ->
            when (p.tur) {
                Tur.METIN -> sb.append(p.metin)
                else -> {
                    // The key is rebuilt with anahtar, as in bosluklar, so it matches the hedef
                    // id.
                    sb.append(if (anahtar(b, mi, i) == hedef) " ____ " else " (…) ")
                    if (p.tur == Tur.SECIM) sb.append(
                        "[" + p.secenekler.joinToString(
                            " / "
                        ) + "] "
                    )
                }
            }
            sb.append(' ')
        }
        // Collapses the padding spaces. Parts "Ali" and a target choice [a, b] under item 1 give
        // "1) Ali ____ [a / b]".
        return sb.toString().replace(Regex("\\s+"), " ").trim()
    }

    private fun hata(m: String) = _durum.update { it.copy(hata = m) }
    /**
     * Steps run in order: lowercase, then commas become dots, then a leading "a)" to "e)" option
     * prefix is removed. Finally only letters, digits and ./-' are kept, so spaces and other signs
     * vanish.
     */
    private fun normalize(s: String) = s.lowercase()
        .replace("’", "'")
        .replace(',', '.')
        .replace(Regex("^[a-e]\\)\\s*"), "")
        .filter { it.isLetterOrDigit() || it in "./-'" }

    /**
     * Returns the Job so a caller can wait for the delete to finish.
     */
    fun sil(k: CevapKaydi): Job = viewModelScope.launch { dao.sil(k) }
    fun gecmisiTemizle(): Job = viewModelScope.launch { dao.hepsiniSil() }

    companion object {
        const val MAX_FOTO = 5

        // Every non-text part of the page: key, (section, item) position and the part itself
        fun bosluklar(s: Sayfa): List<Triple<String, Pair<Int, Int>, Parca>> {
            val liste = mutableListOf<Triple<String, Pair<Int, Int>, Parca>>()
            // Part indices count text parts too, so keys can skip numbers. An item with parts
            // [text, blank, text, blank] gives keys ending in .1 and .3.
            s.bolumler.forEachIndexed { a, b ->
                b.maddeler.forEachIndexed { m, madde ->
                    madde.parcalar.forEachIndexed { p, parca ->
                        if (parca.tur != Tur.METIN) liste += Triple(anahtar(a, m, p),
                            a to m,
                            parca)
                    }
                }
            }
            return liste
        }
    }
}
