package com.spark.pudmed.utlis

import android.media.MediaPlayer
import java.io.IOException

/** Plays a word's pronunciation from its URL; a new call stops the sound still playing. */
class WordSounder {
    private val player by lazy {
        MediaPlayer().apply { setOnPreparedListener { it.start() } }
    }

    fun playUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        player.reset()
        try {
            player.setDataSource(url)
            player.prepareAsync()
        } catch (e: IOException) {
            player.reset()
        }
    }
}
