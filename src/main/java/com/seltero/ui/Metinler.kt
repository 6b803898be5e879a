/*
 * Holds one immutable bundle of user-interface text, grouped by the section comments inside the
 * constructor. Most entries are fixed strings, while the function-typed entries build a sentence
 * from runtime values such as counts, a status code or a name. Callers read the entries directly;
 * the class itself has no logic.
 */
package com.seltero.ui

/**
 * No parameter has a default, so adding an entry breaks every constructor call until each one
 * supplies it. The generated equals and hashCode compare the function-typed entries by reference,
 * so two instances with identical text but separately created lambdas are not equal. copy can
 * replace single entries and keep the rest.
 */
data class Metinler(
    // Genel
    val kod: String,
    val dilAdi: String,
    val aiDil: String,
    // Sekme adları
    val sekmeOdev: String,
    val sekmeGecmis: String,
    val sekmeAyarlar: String,
    // Sekme 1
    val merhaba: String,
    val merhabaAd: (String) -> String,
    val birlikteCozelim: String,
    val yukleBaslik: String,
    val yukleAciklama: String,
    val kamera: String,
    val galeri: String,
    val kaldir: String,
    val notEtiket: String,
    val sayfayiHazirla: String,
    val hazirlaniyor: String,
    val doldurBilgi: (bos: Int, toplam: Int) -> String,
    val dogruOzet: (dogru: Int, yanlis: Int, bos: Int) -> String,
    val orijinalGoster: String,
    val orijinalGizle: String,
    val kontrolEt: String,
    val ogretmenBakiyor: String,
    val yanlislariTekrar: String,
    val yeniSayfa: String,
    // Yazı / butonlar / diyaloglar
    val bosBirakilmis: (soru: String) -> String,
    val yanlisDogrusu: (cevapli: String, dogru: String) -> String,
    val dogruMu: String,
    val yanlisMi: String,
    val tamam: String,
    // Hatalar
    val hApiKey: String,
    val hFoto: String,
    val hBoslukYok: String,
    val hDoldur: String,
    val hBilinmeyen: String,
    val hepsiDogru: String,
    val hAnahtar: String,
    val hCokIstek: String,
    val hSunucu: (Int, String) -> String,
    val hInternet: String,
    val hRed: String,
    val hUzun: String,
    // Sekme 2
    val soru: String,
    val dogru: String,
    val yanlis: String,
    val basari: String,
    val derslereGore: String,
    val henuzYok: String,
    val sonCevaplar: String,
    val temizle: String,
    val seninCevabin: (String) -> String,
    val dogruCevap: (String) -> String,
    val kapat: String,
    val gecmisSilinsin: String,
    val sil: String,
    val vazgec: String,
    val bugun: String,
    val seri: String,
    val sonucOzet: (dogru: Int, toplam: Int) -> String,
    // Sekme 3
    val ayarlar: String,
    val cocukAdi: String,
    val apiAnahtari: String,
    val anahtarBilgi: String,
    val model: String,
    val modelAdlari: List<String>,
    val dil: String,
    val kaydet: String,
    // Güncelleme
    val gBaslik: String,
    val gMetin: (String) -> String,
    val gGuncelle: String,
    val gIndiriliyor: (Int) -> String,
    val gIzin: String,
    val gHata: String,
    val gTekrar: String
)
