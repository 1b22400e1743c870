/*
 * Builds, on first access to api, a single Retrofit implementation of ApiService over one OkHttp
 * client. Each call first passes a body-level logger and an application interceptor that, when
 * NetWorkUtils reports no network, forces GET requests onto the 200 MB disk cache. On the network
 * side, RequestFilterInterceptor runs, then an interceptor that adds a JSON Authorization header
 * from getHeader and rewrites the response Cache-Control so the stored copy can be reused offline.
 */
package com.spark.pudmed.net

import com.google.gson.Gson
import com.spark.pudmed.App
import com.spark.pudmed.BuildConfig
import com.spark.pudmed.rx.factory.SingleFactory
import com.spark.pudmed.utlis.NetWorkUtils
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.utlis.log.HttpLoggingInterceptor
import com.spark.pudmed.utlis.log.RequestFilterInterceptor
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Re {
    private val TIME_OUT = 30L//超时时间
    /**
     * lazy reads App.instance, the cache directory and the pudmed.server property once, on the
     * first access; later changes to them have no effect.
     */
    val api: ApiService by lazy {
        // 1024 * 1024 * 200 is 209,715,200 bytes, which still fits in Int before toLong.
        val client = OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)//设置请求超时
                .readTimeout(20, TimeUnit.MINUTES)//设置读取超时
                .writeTimeout(20, TimeUnit.MINUTES)//设置写入超时
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(Cache(File(App.instance.externalCacheDir, "cache_words"), (1024 * 1024 * 200).toLong()))
                .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response? {
                        var request: Request? = chain.request()
                        val response: Response?
                        if (NetWorkUtils.isNetWorkReachable()) {
                            response = chain.proceed(request)
                        } else {
                            //无网络时 GET 请求强制使用缓存
                            if (request != null && request.method().toLowerCase() == "get") {
                                // With FORCE_CACHE, OkHttp answers only from the cache and returns
                                // a 504 response when nothing is stored.
                                request = request.newBuilder()
                                        .cacheControl(CacheControl.FORCE_CACHE)
                                        .build()
                            }
                            response = chain.proceed(request)
                        }
                        return response
                    }
                })
                .addNetworkInterceptor(RequestFilterInterceptor())
                .addNetworkInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // A request that already has Authorization passes through untouched, so
                        // its response Cache-Control is not rewritten either.
                        if (chain.request().header("Authorization") != null) {
                            return chain.proceed(chain.request())
                        }
                        val requestBuilder = chain.request().newBuilder().addHeader("Authorization", getHeader())
                        val originalResponse = chain.proceed(requestBuilder.build())
                        return if (NetWorkUtils.isNetWorkReachable()) {
                            // max-age=0 makes the stored response stale at once, so online
                            // requests revalidate or refetch, while the offline FORCE_CACHE path
                            // can still use it.
                            val maxAge = 0
                            originalResponse.newBuilder()
                                    .removeHeader("Pragma")
                                    .header("Cache-Control", "private, max-age=$maxAge")
                                    .build()
                        } else {
                            // 60 * 60 * 24 * 28 = 2,419,200 seconds, which is 28 days.
                            val maxStale = 60 * 60 * 24 * 28
                            originalResponse.newBuilder()
                                    .removeHeader("Pragma")
                                    .header("Cache-Control", "private, only-if-cached, max-stale=$maxStale")
                                    .build()
                        }
                    }
                }).build()

        // A property value ending in / gets v1/ appended; Retrofit needs the base URL to end in /,
        // so the value must too.
        val retrofit =
                Retrofit.Builder()
                        .baseUrl(System.getProperty("pudmed.server")?.plus("v1/") ?: "https://api.words-app.example/v1/")
                        .client(client)
                        .addCallAdapterFactory(SingleFactory.createIO())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
        retrofit.create(ApiService::class.java)

    }


    /**
     * Builds the Authorization header value as a JSON string from the stored user id and token,
     * terminal 1 and the app's version code. With Gson's default settings, a null id or token
     * leaves that key out.
     */
    internal fun getHeader(): String {
        val requestHeader = RequestHeader()
        requestHeader.userId = SpUtil.user.id
        requestHeader.token = SpUtil.user.token
        requestHeader.terminal = "1"
        requestHeader.versionCode = BuildConfig.VERSION_CODE.toString()
        return Gson().toJson(requestHeader)
    }

}
