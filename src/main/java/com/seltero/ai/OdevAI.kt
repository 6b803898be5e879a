/*
 * Turns photos of a worksheet into a structured Sayfa of sections, items and parts, and later
 * grades the student's filled-in blanks, both by calling the Anthropic beta Messages API with a
 * JSON schema that constrains the reply. sayfayiCikar and kontrolEt each build their own content
 * blocks and then go through istek. istek adds dilNotu to the system prompt, sends the request,
 * turns SDK errors and unwanted stop reasons into IllegalStateException, and parses the reply text
 * as one JSON object. The schemas are built once at construction by the str/arr/obj/sema helpers.
 * Apart from the single HTTP client, the class keeps no state between calls.
 */
package com.seltero.ai

import android.graphics.Bitmap
import android.util.Base64
import com.anthropic.client.okhttp.AnthropicOkHttpClient
import com.anthropic.core.JsonValue
import com.anthropic.errors.AnthropicIoException
import com.anthropic.errors.AnthropicServiceException
import com.anthropic.errors.RateLimitException
import com.anthropic.errors.UnauthorizedException
import com.anthropic.models.beta.AnthropicBeta
import com.anthropic.models.beta.messages.BetaBase64ImageSource
import com.anthropic.models.beta.messages.BetaContentBlockParam
import com.anthropic.models.beta.messages.BetaJsonOutputFormat
import com.anthropic.models.beta.messages.BetaOutputConfig
import com.anthropic.models.beta.messages.BetaStopReason
import com.anthropic.models.beta.messages.MessageCreateParams
import com.seltero.ui.Metinler
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fotoğraflardan ödevi çıkarıp yapılandırır ve doldurulan boşlukları denetler.
 * Yapılandırılmış çıktı için Structured Outputs kullanılıyor (json_schema).
 */
class OdevAI(apiKey: String, private val model: String, private val t: Metinler) {
    /**
     * One client is built per instance and reused by every request; the API key is only handed to
     * the builder and is not kept in a field.
     * The seltero.anthropic system property, when set, points it at another server (stubs/).
     */
    private val client = AnthropicOkHttpClient.builder().apiKey(apiKey)
        .apply { System.getProperty("seltero.anthropic")?.let { baseUrl(it) } }.build()
    /**
     * As a getter, this re-reads t.aiDil on every request instead of fixing it at construction;
     * istek appends it after each system prompt, so it is the last instruction in the system text.
     */
    private val dilNotu get() = "\n\nÖNEMLİ: Öğrenciye yönelik tüm açıklamalar, yorumlar ve resim tarifleri " +
            "${t.aiDil} dilinde olsun (ödevin kendi metni ve cevaplar özgün dilinde kalır). " +
            "Bu kural yukarıdaki dil talimatlarından önceliklidir."

    // ---------- 1) Sayfa çıkarma ----------

    private val sayfaSistem = """
Sen öğrencilere yardım eden dikkatli bir öğretmensin. Sana bir ödev / sınav / çalışma kâğıdının fotoğrafları verilecek
(her ders olabilir: İngilizce, matematik, Türkçe, fen...). Sayfayı OLDUĞU GİBİ, aynı sırayla ve aynı dilde yazıya dök:
- Her bölüm (PART A, PART B, 1. Etkinlik...) bir "bolum" olsun. baslik: bölüm başlığı ve yönergesi, aynen.
  aciklama: bölümde varsa kelime kutusu, okuma metni, tablo vb. (yoksa boş).
- Her soru/cümle bir "madde"; no: maddenin numarası.
- Maddeyi "parcalar" listesine böl ve sırayı koru:
  * tur="metin": düz yazı (parantez içindeki ipuçları dahil, ör. "(freeze) water, it").
  * tur="bosluk": öğrencinin dolduracağı her boş çizgi / boşluk / cevap yeri. dogru_cevap: o boşluğun doğru cevabı.
    Birden fazla boşluk varsa her biri ayrı parça olsun.
  * tur="secim": "headache \ toothache", "(is / are)" gibi iki veya daha fazla seçenekten birini seçme ya da A) B) C) D) şıkları.
    secenekler: seçenekler (şıklarda "A) metin" biçiminde), dogru_cevap: seçeneklerden biri, aynen yazıldığı gibi.
  * Resimler: resmin yerine kısa bir tarif yaz (tur="metin", ör. "[Resim 1: bir çocuk bir kişiyi işaret ediyor]") ama
    cevabı ele veren kelimeyi tarifte KULLANMA. Resmin altındaki boşluk ayrı bir "bosluk" parçası olsun.
  * Açık uçlu sorularda (işlem, kısa cevap) sorunun metninden sonra bir "bosluk" parçası koy.
- Her boşluğun doğru cevabını dikkatle kendin çöz (dilbilgisi kuralı, matematik vb.).
- kagittaki: Öğrenci o boşluğa zaten bir şey yazmış/işaretlemişse onu yaz, yoksa boş.
- Kullanılmayan alanları boş metin veya boş liste bırak. Matematikte LaTeX kullanma (x², √9, 3/4 yaz).
- Sayfa başlığı, sayfa numarası, menüler, ekran öğeleri gibi ödev dışı şeyleri alma.
""".trim()

    /**
     * Property names here must match the keys read in sayfayiCikar, because a mismatched key is
     * read back as an empty string or empty list without any error. obj marks every property
     * required, so each part must carry metin, secenekler, dogru_cevap and kagittaki, with unused
     * ones left empty as the prompt asks.
     */
    private val sayfaSema = sema(
        "ders" to str("Ders adı, ör. İngilizce"),
        "konu" to str("Konu, ör. Zero Conditional"),
        "bolumler" to arr(
            obj(
                "baslik" to str("Bölüm başlığı ve yönergesi"),
                "aciklama" to str("Kelime kutusu / metin, yoksa boş"),
                "maddeler" to arr(
                    obj(
                        "no" to str("Madde numarası"),
                        "parcalar" to arr(
                            obj(
                                "tur" to mapOf("type" to "string", "enum" to listOf("metin", "bosluk", "secim")),
                                "metin" to str("Düz yazı (yalnızca metin türü için)"),
                                "secenekler" to arr(mapOf("type" to "string")),
                                "dogru_cevap" to str("Boşluk/seçim için doğru cevap"),
                                "kagittaki" to str("Öğrencinin zaten yazdığı cevap veya boş"),
                            )
                        ),
                    )
                ),
            )
        ),
    )

    // ---------- 2) Doldurulan boşluk denetimi ----------

    private val kontrolSistem = """
Sen öğrencilere yardım eden sevecen bir öğretmensin. Sana bir ödevdeki boşluklar JSON listesi olarak verilecek.
Her biri için: baglam (bölüm yönergesi), cumle (boşluk ____ ile gösterilmiş), secenekler, beklenen (önerilen doğru cevap)
ve ogrenci (öğrencinin cevabı).
Her boşluk için karar ver:
- Öğrencinin cevabı dilbilgisi / anlam / matematik açısından doğruysa dogru_mu=true. Büyük-küçük harf, fazladan boşluk,
  kısaltma (doesn't = does not) ve eşdeğer yazımlar (0,5 = 1/2) doğru sayılır. Birden fazla doğru cevap olabilir.
- Önerilen doğru cevap hatalıysa kendi bildiğine güven.
- dogru_cevap: Doğru cevap (öğrenci doğruysa onun cevabı).
- aciklama: Yanlışsa öğrenciye NEDEN yanlış olduğunu bu cümleye özel, kısa ve basit Türkçe ile anlat; ilgili kuralı
  bir örnekle söyle (ör. "Zero conditional'da iki tarafta da Geniş Zaman kullanılır; she/he/it ile fiile -s eklenir.").
  Cevap boşsa doğru cevabı nasıl bulacağını anlat. Doğruysa kısa bir takdir yaz. Asla azarlama.
- genel_yorum: Tüm sonuca dair 1-2 cümlelik cesaretlendirici Türkçe yorum ve en çok dikkat etmesi gereken konu.
""".trim()

    /**
     * The id is echoed back unchanged so kontrolEt can key each verdict to the KontrolGirdisi it
     * came from.
     */
    private val kontrolSema = sema(
        "sonuclar" to arr(
            obj(
                "id" to str("Boşluğun id'si, aynen"),
                "dogru_mu" to mapOf("type" to "boolean"),
                "dogru_cevap" to str("Doğru cevap"),
                "aciklama" to str("Neden doğru/yanlış"),
            )
        ),
        "genel_yorum" to str("Kısa genel yorum"),
    )

    // ---------- API çağrıları ----------

    fun sayfayiCikar(fotolar: List<Bitmap>, ekNot: String): Sayfa {
        // Images come first, in the order of fotolar, followed by a single text block; with an
        // empty list the request carries only the text. The explicit type arguments make the list
        // type BetaContentBlockParam, so the text block can be appended with +.
        val icerik = fotolar.map<Bitmap, BetaContentBlockParam> { foto ->
            BetaContentBlockParam.ofImage(
                BetaBase64ImageSource.builder()
                    .mediaType(BetaBase64ImageSource.MediaType.IMAGE_JPEG)
                    .data(base64Jpeg(foto))
                    .build()
            )
        } + BetaContentBlockParam.ofText(
            buildString {
                // A blank note is skipped entirely, so no empty "Ek bilgi:" line reaches the
                // model.
                if (ekNot.isNotBlank()) appendLine("Ek bilgi: $ekNot")
                append("Bu sayfaları olduğu gibi yazıya dök; boşlukları ve seçimleri işaretle.")
            }
        )

        // Extraction uses MEDIUM effort, while grading in kontrolEt uses LOW.
        val json = istek(sayfaSistem, icerik, sayfaSema, BetaOutputConfig.Effort.MEDIUM)
        return Sayfa(
            ders = json.optString("ders").ifBlank { "Genel" },
            konu = json.optString("konu"),
            bolumler = json.objeler("bolumler").map { b ->
                Bolum(
                    baslik = b.optString("baslik"),
                    aciklama = b.optString("aciklama"),
                    maddeler = b.objeler("maddeler").map { m ->
                        Madde(
                            no = m.optString("no"),
                            parcalar = m.objeler("parcalar").mapNotNull { p ->
                                val secenekler = p.metinler("secenekler")
                                // A missing or unknown tur falls back to METIN. A secim needs at
                                // least two usable options: secenekler ["is", " "] trims to
                                // ["is"], which has size 1, so the part becomes BOSLUK.
                                val tur = when (p.optString("tur")) {
                                    "bosluk" -> Tur.BOSLUK
                                    "secim" -> if (secenekler.size >= 2) Tur.SECIM else Tur.BOSLUK
                                    else -> Tur.METIN
                                }
                                val metin = p.optString("metin")
                                // Empty text parts are dropped, but blanks and choices are kept
                                // even with empty metin because they are answer slots. Items left
                                // with no parts are removed by the filter below, while a section
                                // with no items stays in the list.
                                if (tur == Tur.METIN && metin.isBlank()) return@mapNotNull null
                                // Answers are trimmed so that later comparison against the
                                // student's input is not thrown off by stray spaces.
                                Parca(
                                    tur = tur,
                                    metin = metin,
                                    secenekler = secenekler,
                                    dogruCevap = p.optString("dogru_cevap").trim(),
                                    kagittaki = p.optString("kagittaki").trim(),
                                )
                            }
                        )
                    }.filter { it.parcalar.isNotEmpty() }
                )
            }
        )
    }

    fun kontrolEt(ders: String, girdiler: List<KontrolGirdisi>, cocukAdi: String): Pair<Map<String, BoslukSonucu>, String> {
        // toString(1) indents the array by one space per level, so each input appears as a
        // readable block in the prompt.
        val json = JSONArray(girdiler.map {
            JSONObject()
                .put("id", it.id).put("baglam", it.baglam).put("cumle", it.cumle)
                .put("secenekler", JSONArray(it.secenekler)).put("beklenen", it.beklenen).put("ogrenci", it.ogrenci)
        }).toString(1)

        // The student name line is added only when the name is non-blank, and the JSON list always
        // comes last.
        val veri = istek(
            kontrolSistem,
            listOf(BetaContentBlockParam.ofText(buildString {
                if (cocukAdi.isNotBlank()) appendLine("Öğrencinin adı: $cocukAdi")
                appendLine("Ders: $ders")
                append(json)
            })),
            kontrolSema,
            BetaOutputConfig.Effort.LOW
        )

        // The map is keyed by the id the model returned. If an id appears twice, the later entry
        // wins, and any input the model left out has no key, so callers must allow for missing
        // entries. A missing dogru_mu reads as false through optBoolean.
        val sonuclar = veri.objeler("sonuclar").associate { s ->
            s.optString("id") to BoslukSonucu(s.optBoolean("dogru_mu"), s.optString("dogru_cevap"), s.optString("aciklama"))
        }
        // The second value of the pair is empty when genel_yorum is absent.
        return sonuclar to veri.optString("genel_yorum")
    }

    /**
     * This is the shared request path: it builds the parameters, adds the beta only for non-Haiku
     * models, sends the request, checks the stop reason, and only then parses the text.
     */
    private fun istek(
        sistem: String,
        icerik: List<BetaContentBlockParam>,
        sema: BetaJsonOutputFormat.Schema,
        effort: BetaOutputConfig.Effort,
    ): JSONObject {
        // maxTokens caps the reply at 16,000 tokens; a reply that reaches this cap is rejected
        // below through MAX_TOKENS rather than parsed in truncated form.
        val builder = MessageCreateParams.builder()
            .model(model)
            .maxTokens(16_000L)
            .system(sistem + dilNotu)
            .outputConfig(
                BetaOutputConfig.builder()
                    .effort(effort)
                    .format(BetaJsonOutputFormat.builder().schema(sema).build())
                    .build()
            )
            .addUserMessageOfContentBlockParams(icerik)

        // Haiku modelleri dışında sunucu tarafı yedek model betası eklenir.
        if (!model.startsWith("claude-haiku")) {
            // The prefix test is case-sensitive, so any model id that does not start exactly with
            // claude-haiku gets the beta.
            builder.addBeta(AnthropicBeta.SERVER_SIDE_FALLBACK_2026_07_01).fallbacksDefault()
        }

        // Kotlin uses the first catch clause that matches, so the unauthorized and rate-limit
        // cases are tested before the broader AnthropicServiceException. Exceptions of any other
        // type pass through unchanged.
        val mesaj = try {
            client.beta().messages().create(builder.build())
        } catch (e: UnauthorizedException) {
            throw IllegalStateException(t.hAnahtar)
        } catch (e: RateLimitException) {
            throw IllegalStateException(t.hCokIstek)
        } catch (e: AnthropicServiceException) {
            throw IllegalStateException(t.hSunucu(e.statusCode(), e.message.orEmpty()))
        } catch (e: AnthropicIoException) {
            throw IllegalStateException(t.hInternet)
        }

        // A missing stop reason becomes null and falls to else. Refusal and token-limit stops are
        // rejected before parsing because their text would not be the complete schema JSON.
        when (mesaj.stopReason().orElse(null)) {
            BetaStopReason.REFUSAL -> throw IllegalStateException(t.hRed)
            BetaStopReason.MAX_TOKENS -> throw IllegalStateException(t.hUzun)
            else -> {}
        }

        // The text of every text block is joined and other block kinds are skipped. JSONObject
        // throws JSONException if the result is empty or not a single JSON object, and that
        // exception is not caught here.
        val metin = mesaj.content().mapNotNull { it.text().orElse(null)?.text() }.joinToString("")
        return JSONObject(metin)
    }

    // ---------- yardımcılar ----------

    private fun JSONObject.objeler(ad: String): List<JSONObject> {
        // A missing key or a non-array value gives an empty list, but getJSONObject throws if an
        // element of the array is not an object.
        val dizi = optJSONArray(ad) ?: return emptyList()
        return (0 until dizi.length()).map { dizi.getJSONObject(it) }
    }

    private fun JSONObject.metinler(ad: String): List<String> {
        val dizi = optJSONArray(ad) ?: return emptyList()
        // Entries are trimmed and blank ones removed, so the size counts only usable options,
        // which the secim check in sayfayiCikar relies on.
        return (0 until dizi.length()).map { dizi.optString(it).trim() }.filter { it.isNotBlank() }
    }

    private fun str(d: String) = mapOf("type" to "string", "description" to d)
    private fun arr(items: Any) = mapOf("type" to "array", "items" to items)
    /**
     * Every listed property is required and no others are allowed; nesting comes from passing the
     * maps built by obj and arr as property values.
     */
    private fun obj(vararg p: Pair<String, Any>) = mapOf(
        "type" to "object",
        "properties" to p.toMap(),
        "required" to p.map { it.first },
        "additionalProperties" to false,
    )

    /**
     * The root object's top-level keys (type, properties, required, additionalProperties) become
     * fields of the Schema builder, and JsonValue.from converts the nested maps and lists.
     */
    private fun sema(vararg p: Pair<String, Any>): BetaJsonOutputFormat.Schema =
        BetaJsonOutputFormat.Schema.builder().apply {
            obj(*p).forEach { (k, v) -> putAdditionalProperty(k, JsonValue.from(v)) }
        }.build()

    private fun base64Jpeg(bmp: Bitmap): String {
        val max = 1568f
        // The longer side is scaled to at most 1568 px while the aspect ratio is kept: 4000x3000
        // gives oran 0.392 and an image of 1568x1176. Images already within the limit are sent at
        // their own size and never enlarged.
        val oran = max / maxOf(bmp.width, bmp.height)
        val hedef = if (oran < 1f)
            Bitmap.createScaledBitmap(bmp, (bmp.width * oran).toInt(), (bmp.height * oran).toInt(), true)
        else bmp
        val cikti = ByteArrayOutputStream()
        // The JPEG output at quality 90 matches the IMAGE_JPEG media type declared in
        // sayfayiCikar.
        hedef.compress(Bitmap.CompressFormat.JPEG, 90, cikti)
        // NO_WRAP keeps the base64 text on a single line with no newline characters.
        return Base64.encodeToString(cikti.toByteArray(), Base64.NO_WRAP)
    }
}
