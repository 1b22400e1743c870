/*
 * Blocks a request while an identical one, keyed by URL plus body text, is still in flight. Keys
 * go into a shared synchronized list before proceeding and leave it once proceed returns or
 * throws, so a duplicate arriving meanwhile gets an ApiException.
 */
package com.spark.pudmed.utlis.log

import com.spark.pudmed.net.ApiException
import java.io.IOException
import java.util.Collections
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * 请求过滤拦截器，以url+body为条件，避免重复请求
 *
 */
class RequestFilterInterceptor : Interceptor {
    //用于保存请求上下文的队列
    private val filter by lazy {
        Collections.synchronizedList(mutableListOf<String>())
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // A request without a body adds no text, so two bodiless calls to one URL share a key.
        val requestBuffer = Buffer()
        //取出请求的body内容，与之前的比较
        request.body()?.writeTo(requestBuffer)
        //获取请求的编码
        val charset = request.body()?.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        //body的内容，作为唯一标识的一部分
        val body = requestBuffer.readString(charset)
        //获取请求的url
        val url = request.url().toString()
        //将url+body作为一个唯一条件
        val key = url + body

        // Checked and added under the list's lock, so two identical requests cannot both pass.
        synchronized(filter) {
            if (filter.contains(key)) {
                L.d("intercept:请求重复 $key")
                filter.forEach {
                    L.d("intercept:请求队列 $it")
                }
                throw ApiException("忽略")
            }

            filter.add(key)
        }
        return try {
            val response = chain.proceed(request)
            // Removal after proceed lets the same request be sent again once the first finishes.
            filter.remove(key)
            response
        } catch (e: Exception) {
            filter.remove(key)
            throw e
        }
    }
}
