// Stands in for the app's REST server (https://api.words-app.example/v1/) and for the upload cloud
// behind the qiniu SDK: HTTP on 127.0.0.1, API under /v1/, form uploads POSTed to /, the files it
// hands out under /files/, uploaded files at /<key>.
package com.spark.pudmed.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32

/**
 * The seed folder comes from the system property `stub.server.seed`, else `stubs/server/seed` under
 * the working directory. [smsCode] reads the last code sent to a phone for a type (1 register,
 * 2 reset password, 3 change phone).
 */
class StubServer @JvmOverloads constructor(private val port: Int = 0, seedDir: File = File(System.getProperty("stub.server.seed") ?: "stubs/server/seed")) {
    private val backend = Backend(Seed(seedDir))
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /** The API base, e.g. http://127.0.0.1:PORT/v1/ (the upload host is the root, without v1/). */
    val url: String get() = "http://127.0.0.1:${http!!.address.port}/v1/"

    fun start() {
        pool = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex -> try { serve(ex) } finally { ex.close() } }
            executor = pool
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
    }

    fun smsCode(phone: String, type: Int): String? = synchronized(backend) { backend.sms["$phone/$type"] }

    private class Reply(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    private fun json(status: Int, value: Any, headers: Map<String, String> = emptyMap()) =
        Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(), headers)

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val body = ex.requestBody.readBytes()
        val base = "http://${ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${ex.localAddress.port}"}/"
        val reply = try {
            synchronized(backend) {
                when {
                    path.startsWith("/v1/") -> {
                        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
                            .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
                        val segments = path.removePrefix("/v1/").split('/').filter { it.isNotEmpty() }.map { decode(it) }
                        val call = Call(ex.requestMethod, segments, query, String(body, Charsets.UTF_8), ex.requestHeaders.getFirst("Authorization"), base)
                        when (val result = backend.handle(call)) {
                            NoContent -> Reply(204, "", ByteArray(0))
                            else -> json(200, result)
                        }
                    }
                    ex.requestMethod == "POST" && path == "/" -> upload(ex.requestHeaders.getFirst("Content-Type") ?: "", body)
                    else -> backend.files[decode(path.removePrefix("/"))]?.let { Reply(200, it.first, it.second) }
                        ?: json(404, mapOf("message" to "file not found"))
                }
            }
        } catch (e: Err) {
            json(e.status, mapOf("message" to e.message))
        } catch (e: NumberFormatException) {
            json(400, mapOf("message" to "bad number: ${e.message}"))
        } catch (e: JsonParseException) {
            json(400, mapOf("message" to "bad JSON: ${e.message}"))
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, mapOf("message" to e.toString()))
        }
        println("[stub-server] ${ex.requestMethod} $path -> ${reply.status}")
        if (reply.type.isNotEmpty()) ex.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    /** A form upload as the qiniu SDK sends it (multipart: token, key, crc32, file): answered with {key, hash} and an X-Reqid header. */
    private fun upload(contentType: String, body: ByteArray): Reply {
        val reqId = mapOf("X-Reqid" to UUID.randomUUID().toString().replace("-", ""))
        fun fail(status: Int, error: String) = json(status, mapOf("error" to error), reqId)
        val parts = multipart(body, contentType)
        val token = parts["token"]?.let { String(it) } ?: return fail(401, "token not specified")
        if (!(try { backend.tokenValid(token) } catch (e: Exception) { false })) return fail(401, "bad token")
        val file = parts["file"] ?: return fail(400, "file not specified")
        val crc = parts["crc32"]?.let { String(it) }
        if (crc != null && crc != CRC32().apply { update(file) }.value.toString()) return fail(406, "crc32 not match")
        val hash = etag(file)
        val key = parts["key"]?.let { String(it, Charsets.UTF_8) } ?: hash
        backend.files[key] = (URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream") to file
        return json(200, mapOf("key" to key, "hash" to hash), reqId)
    }

    /** The fields of a multipart/form-data body by name. */
    private fun multipart(body: ByteArray, contentType: String): Map<String, ByteArray> {
        val boundary = ("--" + contentType.substringAfter("boundary=", "").substringBefore(';').trim('"')).toByteArray()
        val parts = HashMap<String, ByteArray>()
        var at = find(body, boundary, 0)
        while (at >= 0) {
            val start = at + boundary.size + 2
            val next = find(body, boundary, start)
            if (next < 0) break
            val headEnd = find(body, "\r\n\r\n".toByteArray(), start)
            val name = Regex("name=\"([^\"]*)\"").find(String(body, start, maxOf(0, headEnd - start)))?.groupValues?.get(1)
            if (name != null && headEnd in start until next) parts[name] = body.copyOfRange(headEnd + 4, next - 2)
            at = next
        }
        return parts
    }

    private fun find(a: ByteArray, b: ByteArray, from: Int): Int {
        if (b.isEmpty()) return -1
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    /** The cloud's file hash: SHA-1 of the file (or of its 4 MB blocks' SHA-1s), prefixed and URL-safe Base64 encoded. */
    private fun etag(data: ByteArray): String {
        fun sha1(b: ByteArray) = MessageDigest.getInstance("SHA-1").digest(b)
        val blocks = (0 until maxOf(1, (data.size + (4 shl 20) - 1) / (4 shl 20)))
            .map { data.copyOfRange(it * (4 shl 20), minOf(data.size, (it + 1) * (4 shl 20))) }
        val digest = if (blocks.size == 1) byteArrayOf(0x16) + sha1(blocks[0])
        else byteArrayOf(0x96.toByte()) + sha1(blocks.map { sha1(it) }.reduce { x, y -> x + y })
        return Base64.getUrlEncoder().encodeToString(digest)
    }
}

/** Starts the server on the port given (default: any free port) and prints its API URL. */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 0)
    server.start()
    println(server.url)
    Thread.currentThread().join()
}
