/*
 * Plays one audio stream from a URI at a time by holding a single android.media.MediaPlayer in a
 * singleton. start releases any current player, creates a new one, begins asynchronous preparation
 * and registers listeners. When preparation finishes it calls onStart and starts playback. On
 * completion or error it calls the matching callback, then stops, releases and clears the shared
 * reference. release stops and drops the current player at any point.
 */
package com.spark.pudmed.ui.wordDetail

import android.content.Context
import android.media.AudioManager
import org.jetbrains.anko.toast

object MediaPlayer {
    private var mediaPlayer: android.media.MediaPlayer? = null

    fun start(context: Context, uri : String,
              onStart: () -> Unit,
              onCompletion: () -> Unit,
              onError: (String) -> Unit){
        // Only one player is kept, so starting a new sound stops any sound still playing.
        if (mediaPlayer != null) {
            release()
        }

        mediaPlayer = android.media.MediaPlayer()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer?.setDataSource(uri)
        mediaPlayer?.prepareAsync() //异步的准备工作 不会阻塞应用程序的执行

        if(mediaPlayer != null) {
            // 播放完成
            mediaPlayer?.setOnCompletionListener(object : android.media.MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: android.media.MediaPlayer) {
                    onCompletion.invoke()
                    mp.stop()
                    mp.release()
                    // Clearing the reference lets later start and release calls see that nothing
                    // is held.
                    mediaPlayer = null
                }
            })
            // 发生错误
            mediaPlayer?.setOnErrorListener(object : android.media.MediaPlayer.OnErrorListener {
                override fun onError(mp: android.media.MediaPlayer, what: Int, extra: Int): Boolean {
                    // 通过onErrorListener 返回false，使得OnCompletionListener 得以调用
                    onError.invoke("")
                    // Only MEDIA_ERROR_UNKNOWN shows a toast; onError always receives an empty string.
                    if (what == android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                        context.toast("未知错误：读音播放失败")
                    }
                    mp.stop()
                    mp.release()
                    mediaPlayer = null
                    return false
                }
            })
            // 播放准备就绪
            mediaPlayer?.setOnPreparedListener(object : android.media.MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: android.media.MediaPlayer) {
                    // onStart fires only if the prepared player is not already playing.
                    if(!mp.isPlaying()) {
                        onStart.invoke()
                        mp.start()
                    }
                }
            })
        }
    }

    fun release() {
        // Does nothing when no player is held, so repeated calls are no-ops.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }
}
