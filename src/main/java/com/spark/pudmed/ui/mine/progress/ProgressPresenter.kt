/*
 * Loads progress data and share URLs through the base presenter's subscription helper, and turns
 * progress data into an HTML page. getSB reads the bundled progress.html asset line by line. It
 * then substitutes the progress object's Gson JSON for the page's placeholder.
 */
package com.spark.pudmed.ui.mine.progress

import com.google.gson.Gson
import com.spark.pudmed.App
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Progress
import com.spark.pudmed.bean.ShareRequest
import com.spark.pudmed.bean.ShareResponse
import java.io.BufferedReader
import java.io.InputStreamReader

class ProgressPresenter(progress: OnProgress) : BasePresenter(progress) {

    fun loadProgress(onNext: (Progress) -> Unit) {
        subscription(api.historyProgress(), onNext)
    }

    fun getSB(detail: Progress): String {
        val json = Gson().toJson(detail)
        val sb = StringBuilder()
        val assetManager = App.instance.assets
        // The use block closes the reader even if reading fails. Opening a missing asset throws an
        // IOException.
        BufferedReader(
                InputStreamReader(assetManager.open("progress.html"))
        ).use { bf ->
            var line = bf.readLine()
            while (line != null) {
                // Each line gets a newline appended, so the result always ends with one.
                sb.append(line).append("\n")
                line = bf.readLine()
            }
        }
        // The escaped dollar keeps ${progress_info} as literal text rather than a Kotlin template,
        // and every occurrence is replaced.
        return sb.toString().replace("\${progress_info}", json)
    }

    fun share(share: ShareRequest, onNext: (ShareResponse) -> Unit) {
        subscription(api.getShareUrl(share), onNext)
    }

}
