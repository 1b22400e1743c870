package com.spark.pudmed.utlis

import android.content.Context
import android.content.Intent

object ShareUtils {
    /** Opens the system share chooser with the text followed by the URL. */
    fun share(context: Context, title: String, text: String, url: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, if (text.isEmpty()) url else "$text $url")
        }
        context.startActivity(Intent.createChooser(intent, title))
    }
}
