package com.spark.pudmed.utlis

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import java.net.URI

object QiNIuUtils {
    /**
     * The upload host follows the JVM property pudmed.server (the server the app is pointed at,
     * e.g. "http://127.0.0.1:PORT/") when set; otherwise the SDK picks the cloud's own zone.
     */
    private val manager by lazy {
        val server = System.getProperty("pudmed.server")
        val config = Configuration.Builder().apply {
            if (!server.isNullOrEmpty()) {
                val uri = URI(server)
                zone(FixedZone(arrayOf(uri.authority)))
                useHttps(uri.scheme == "https")
                // no upload logs to the cloud's own collector
                com.qiniu.android.collect.Config.isUpload = false
            }
        }.build()
        UploadManager(config)
    }

    fun getUploadManager(): UploadManager = manager
}
