/*
 * Stand-in for the update server of BuildConfig.GUNCELLEME_URL, for tests and the start command:
 * serves the files of one folder (a surum.json and the apk it names) on this machine. Guncelleme
 * reaches it through the seltero.guncelleme system property.
 */
package com.seltero.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class GuncellemeSunucusu(private val klasor: File) : AutoCloseable {
    private val sunucu = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val adres get() = "http://127.0.0.1:${sunucu.address.port}/surum.json"

    init {
        sunucu.createContext("/") { ex ->
            val dosya = File(klasor, ex.requestURI.path.substringAfterLast('/'))
            if (dosya.isFile) {
                ex.sendResponseHeaders(200, dosya.length())
                ex.responseBody.use { o -> dosya.inputStream().use { it.copyTo(o) } }
            } else {
                ex.sendResponseHeaders(404, -1)
                ex.close()
            }
        }
        sunucu.start()
    }

    override fun close() = sunucu.stop(0)
}
