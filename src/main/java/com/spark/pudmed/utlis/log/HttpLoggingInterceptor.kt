/*
 * Logs each OkHttp call through L at a chosen detail level. NONE passes the request on untouched.
 * BASIC logs the request line, then the response status with elapsed time. HEADERS adds every
 * header, and BODY adds text bodies while summarising binary ones. Request logging happens before
 * chain.proceed and response logging after it, and a failed call is logged and then rethrown.
 */
package com.spark.pudmed.utlis.log

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer

/** Logs each call through L: the lines, then the headers, then text bodies, by Level. */
class HttpLoggingInterceptor : Interceptor {
    enum class Level { NONE, BASIC, HEADERS, BODY }

    /**
     * The level starts at NONE, so nothing is logged until setLevel raises it; setLevel returns
     * this so calls can be chained.
     */
    private var level = Level.NONE

    fun setLevel(level: Level): HttpLoggingInterceptor {
        this.level = level
        return this
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)
        // Enum order makes both HEADERS and BODY show headers.
        val showHeaders = level >= Level.HEADERS
        val body = request.body()
        L.d("--> ${request.method()} ${request.url()}")
        if (showHeaders) logHeaders(request.headers())
        if (level == Level.BODY && body != null) {
            if (isText(body.contentType())) {
                val buffer = Buffer()
                // Writes the request body into a scratch buffer so it can be read as a string.
                body.writeTo(buffer)
                L.d(buffer.readString(charset(body.contentType())))
            } else {
                L.d("(${body.contentLength()}-byte body omitted)")
            }
        }
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            L.d("<-- HTTP FAILED: $e")
            throw e
        }
        val ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        L.d("<-- ${response.code()} ${response.message()} ${response.request().url()} (${ms}ms)")
        if (showHeaders) logHeaders(response.headers())
        val responseBody = response.body()
        if (level == Level.BODY && responseBody != null) {
            if (isText(responseBody.contentType())) {
                val source = responseBody.source()
                // Requesting Long.MAX_VALUE buffers the whole response body. Reading a clone
                // leaves the buffered bytes for the caller.
                source.request(Long.MAX_VALUE)
                L.d(source.buffer.clone().readString(charset(responseBody.contentType())))
            } else {
                L.d("(binary body omitted)")
            }
        }
        return response
    }

    private fun logHeaders(headers: Headers) {
        for (i in 0 until headers.size()) L.d("${headers.name(i)}: ${headers.value(i)}")
    }

    private fun isText(type: MediaType?): Boolean = type != null &&
            (type.type() == "text" || type.subtype().contains("json") || type.subtype().contains("xml") ||
                    type.subtype() == "x-www-form-urlencoded")

    /**
     * Falls back to UTF-8 when the type is missing or names no charset.
     */
    private fun charset(type: MediaType?): Charset = type?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
}
