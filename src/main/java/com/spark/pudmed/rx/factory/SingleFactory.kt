/*
 * Supplies a Retrofit CallAdapter.Factory that turns every call declared as Single<T> into a
 * Single that runs the call synchronously on an I/O thread. For any other return type it returns
 * null, so Retrofit asks its other factories.
 */
package com.spark.pudmed.rx.factory

import com.google.gson.JsonParser
import com.spark.pudmed.net.ApiException
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets Retrofit service methods return Single<T>.
 */
object SingleFactory {
    /**
     * The call runs on Schedulers.io(). A non-2xx answer fails with an ApiException holding the
     * server's `message` (or the HTTP reason); an empty body (204) fails with NoSuchElementException.
     */
    fun createIO(): CallAdapter.Factory = IOFactory

    private object IOFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != Single::class.java) return null
            // T is read from Single<T> and given to Retrofit as the type its converter parses the
            // body into.
            val type = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, Single<Any>> {
                override fun responseType(): Type = type

                override fun adapt(call: Call<Any>): Single<Any> = Single.create<Any> { emitter ->
                    val clonedCall = call.clone()
                    emitter.setCancellable { clonedCall.cancel() }
                    try {
                        val response = clonedCall.execute()
                        if (!response.isSuccessful) throw ApiException(errorMessage(response))
                        emitter.onSuccess(response.body() ?: throw NoSuchElementException())
                    } catch (e: Throwable) {
                        // tryOnError drops the error if the subscriber has already disposed,
                        // instead of passing it to RxJava's global error handler.
                        emitter.tryOnError(e)
                    }
                }.subscribeOn(Schedulers.io())
            }
        }

        private fun errorMessage(response: Response<*>): String = try {
            // This expects an error body such as {"message": "..."}. A missing body, invalid JSON
            // or an absent field throws here, and the HTTP reason phrase is used instead.
            JsonParser().parse(response.errorBody()?.string()).asJsonObject.get("message").asString
        } catch (e: Exception) {
            response.message()
        }
    }
}
