// Stands in for the maker's fulfillment backend (not available here). Serves GET /<path> from
// <dataDir>/<path>.json and answers POST /<path> the same way after recording the posted body.
package com.alvavex.stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Paths: config, library, issues, folders (GET); download_complete, social_login (POST). */
class StubBackend {
    private var server: HttpServer? = null
    private val posts = ConcurrentHashMap<String, MutableList<String>>()

    /** Listens on the loopback at [port]; a path whose file [dataDir] lacks answers 404. */
    fun start(port: Int, dataDir: File) {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trim('/')
            if (exchange.requestMethod == "POST") {
                posts.getOrPut(path) { CopyOnWriteArrayList() }.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            }
            val file = File(dataDir, "$path.json")
            if (file.isFile) {
                val body = file.readBytes()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        http.start()
        server = http
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The bodies posted to [path] (e.g. "download_complete"), oldest first. */
    fun posted(path: String): List<String> = posts[path].orEmpty()
}
