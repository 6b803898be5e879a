/*
 * Stand-in for the Anthropic Messages API (POST /v1/messages) on this machine, for tests and the
 * start command; OdevAI reaches it through the seltero.anthropic system property. It answers in the
 * Messages API's JSON shape (one text block, stop_reason end_turn), computed from the request:
 *
 * A request with image blocks asks for a page. The page is written in the note ("Ek bilgi: ...")
 * in this notation, one item a line or separated by ';':
 *   # Matematik            the subject (ders)
 *   > Fill in the blanks   starts a section with this title (baslik)
 *   She [goes] to school   a blank whose answer is goes
 *   He [is:are] tall       a blank whose answer is is, with "are" already written on the paper
 *   I {am|*is|are} ok      a choice with three options; the starred one is right (add :is for the paper)
 * konu tells how many images were received.
 *
 * A request without images asks for grades: the JSON list of KontrolGirdisi in its text is graded
 * by comparing ogrenci with beklenen, case and spaces ignored.
 */
package com.seltero.stubs

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

class AnthropicSunucusu(private val anahtar: String) : AutoCloseable {
    private val sunucu = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val adres get() = "http://127.0.0.1:${sunucu.address.port}"

    init {
        sunucu.createContext("/v1/messages") { ex ->
            val istek = JSONObject(ex.requestBody.readBytes().decodeToString())
            val (kod, cevap) =
                if (gelenAnahtar(ex.requestHeaders) != anahtar) 401 to JSONObject()
                    .put("type", "error")
                    .put("error", JSONObject().put("type", "authentication_error").put("message", "invalid x-api-key"))
                else 200 to mesaj(istek.getString("model"), yanit(istek).toString())
            val govde = cevap.toString().toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(kod, govde.size.toLong())
            ex.responseBody.use { it.write(govde) }
        }
        sunucu.start()
    }

    override fun close() = sunucu.stop(0)

    /** The SDK sends the key as x-api-key, or as a bearer token in Authorization. */
    private fun gelenAnahtar(h: Headers) = h.getFirst("x-api-key") ?: h.getFirst("Authorization")?.removePrefix("Bearer ")

    private fun mesaj(model: String, metin: String) = JSONObject()
        .put("id", "msg_yerel").put("type", "message").put("role", "assistant").put("model", model)
        .put("content", JSONArray().put(JSONObject().put("type", "text").put("text", metin)))
        .put("stop_reason", "end_turn").put("stop_sequence", JSONObject.NULL)
        .put("usage", JSONObject().put("input_tokens", 0).put("output_tokens", 0))

    private fun yanit(istek: JSONObject): JSONObject {
        val bloklar = istek.getJSONArray("messages").getJSONObject(0).getJSONArray("content")
        val tur = (0 until bloklar.length()).map { bloklar.getJSONObject(it) }
        val metin = tur.first { it.getString("type") == "text" }.getString("text")
        val resim = tur.count { it.getString("type") == "image" }
        return if (resim > 0) sayfa(metin, resim) else notlar(metin)
    }

    private fun sayfa(metin: String, resim: Int): JSONObject {
        val not = metin.substringAfter("Ek bilgi: ", "").substringBeforeLast("\n")
        var ders = ""
        val bolumler = JSONArray()
        var maddeler = JSONArray()
        fun yeniBolum(baslik: String) {
            maddeler = JSONArray()
            bolumler.put(JSONObject().put("baslik", baslik).put("aciklama", "").put("maddeler", maddeler))
        }
        for (satir in not.split(';', '\n').map { it.trim() }.filter { it.isNotEmpty() }) {
            when {
                satir.startsWith("#") -> ders = satir.drop(1).trim()
                satir.startsWith(">") -> yeniBolum(satir.drop(1).trim())
                else -> {
                    if (bolumler.length() == 0) yeniBolum("")
                    val parcalar = JSONArray()
                    Regex("""\[([^\]]*)]|\{([^}]*)}|[^\[{]+""").findAll(satir).forEach { m ->
                        val (bosluk, secim) = m.destructured
                        val p = JSONObject().put("metin", "").put("secenekler", JSONArray())
                        when {
                            m.value.startsWith("[") -> p.put("tur", "bosluk")
                                .put("dogru_cevap", bosluk.substringBefore(':')).put("kagittaki", bosluk.substringAfter(':', ""))
                            m.value.startsWith("{") -> {
                                val secenekler = secim.substringBefore(':').split('|')
                                p.put("tur", "secim").put("secenekler", JSONArray(secenekler.map { it.removePrefix("*") }))
                                    .put("dogru_cevap", secenekler.first { it.startsWith("*") }.drop(1))
                                    .put("kagittaki", secim.substringAfter(':', ""))
                            }
                            else -> p.put("tur", "metin").put("metin", m.value.trim()).put("dogru_cevap", "").put("kagittaki", "")
                        }
                        parcalar.put(p)
                    }
                    maddeler.put(JSONObject().put("no", "${maddeler.length() + 1}").put("parcalar", parcalar))
                }
            }
        }
        return JSONObject().put("ders", ders).put("konu", "$resim fotoğraf").put("bolumler", bolumler)
    }

    private fun notlar(metin: String): JSONObject {
        val girdiler = JSONArray(metin.substring(metin.indexOf("\n[") + 1))
        val sonuclar = JSONArray()
        var dogru = 0
        for (i in 0 until girdiler.length()) {
            val g = girdiler.getJSONObject(i)
            val beklenen = g.getString("beklenen")
            val dogruMu = sade(g.getString("ogrenci")) == sade(beklenen)
            if (dogruMu) dogru++
            sonuclar.put(JSONObject().put("id", g.getString("id")).put("dogru_mu", dogruMu).put("dogru_cevap", beklenen)
                .put("aciklama", if (dogruMu) "Aferin!" else "Beklenen cevap: $beklenen"))
        }
        return JSONObject().put("sonuclar", sonuclar).put("genel_yorum", "${girdiler.length()} cevaptan $dogru tanesi doğru.")
    }

    private fun sade(s: String) = s.lowercase().filterNot { it.isWhitespace() }
}
