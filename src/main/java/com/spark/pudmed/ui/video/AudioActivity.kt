/*
 * Plays one audio stream from a URL passed in the intent, with a title, a play/pause button, a
 * seek bar and elapsed and total time labels. initData checks the URL and the network and asks
 * before playing on a non-Wi-Fi connection. playAction prepares the player asynchronously, and
 * only once it is prepared are the button, completion and seek listeners wired and the half-second
 * timer started that copies the current position to the seek bar and label. The player, time
 * formatter and timer are shared by these steps and torn down in onDestroy.
 */
package com.spark.pudmed.ui.video

import android.app.AlertDialog
import android.media.MediaPlayer
import android.widget.SeekBar
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseActivity
import com.spark.pudmed.utlis.NetWorkUtils
import kotlinx.android.synthetic.main.activity_audio.*
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * 功能：播放音频的界面
 */
class AudioActivity : BaseActivity() {
    companion object {
        val URL = "url"
        val TITLE = "title"
    }

    private val url by lazy { intent.getStringExtra(URL) }
    private val titleExtra by lazy { intent.getStringExtra(TITLE) }

    internal val player by lazy { MediaPlayer() }
    // Formats durations, so no time zone offset may be added
    internal val sdf by lazy { SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") } }
    /**
     * Passing true makes the timer thread a daemon, so it does not keep the process alive.
     */
    private val timer by lazy { Timer(true) }

    override val layoutResId: Int get() {
        return R.layout.activity_audio
    }

    override fun configView() {
        setSupportActionBar(tb_audio)
        tb_audio.setNavigationOnClickListener { finish() }
        titleExtra?.apply {
            tv_title.text = titleExtra
        }
    }

    override fun handleEvent() {}
    override fun initData() {
        // isNullOrEmpty is tested first, so the second branch runs only for a non-empty URL.
        when {
            url.isNullOrEmpty() -> toast("数据出错啦，请重试~~")
            url != null ->
                if (NetWorkUtils.isNetWorkReachable()) {
                    if (NetWorkUtils.isWifiConnected())
                        playAction()
                    else AlertDialog.Builder(this)
                            .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                            .setPositiveButton("继续使用") { _, _ -> playAction() }
                            .setNegativeButton("取消") { _, _ -> finish() }
                            .show()
                } else mToast("请检查网络")
        }

    }

    private fun playAction() {
        player.setDataSource(url)
        player.prepareAsync()
        player.setOnPreparedListener {
            iv_play.isSelected = true
            player.start()
            // The seek bar max is in milliseconds, so its progress can go straight to seekTo.
            sb_progress.max = player.duration
            sb_progress.progress = 0
            tv_index.text = "00:00"
            // mm:ss would drop whole hours. For example, 3,700,000 ms is over 3,600,000, so the
            // pattern becomes HH:mm:ss and shows 01:01:40. The shared formatter also changes how
            // the elapsed time is shown.
            if (player.duration > 60 * 60 * 1000) sdf.applyPattern("HH:mm:ss")
            tv_total.text = sdf.format(player.duration)
            // Controls are wired only after preparation, so no start or seek reaches an unprepared
            // player.
            initEvent()
            initTask()
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        player.setOnErrorListener { _, _, _ ->
            toast("数据出错啦，请重试~~")
            true
        }
    }

    private fun initEvent() {
        iv_play.setOnClickListener {
            player.apply {
                // The button's selected state drives both its icon and whether the player starts
                // or pauses.
                iv_play.isSelected = !iv_play.isSelected
                if (iv_play.isSelected)
                    player.start()
                else player.pause()
            }
        }

        // At the end, playback rewinds to zero and pauses, so the next tap replays from the start.
        player.setOnCompletionListener {
            iv_play.isSelected = false
            sb_progress.progress = 0
            player.seekTo(0)
            player.pause()
        }

        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeking happens only when the drag ends, not on every progress change.
                player.seekTo(seekBar?.progress!!)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

        })
    }

    private fun initTask() {
        // The first tick comes after 500 ms and repeats every 500 ms on the timer thread, so view
        // updates are posted to the UI thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // A tick queued before onDestroy would read the released player.
                    if (isDestroyed) return@runOnUiThread
                    val index = player.currentPosition
                    tv_index.text = sdf.format(index)
                    sb_progress.progress = index
                }
            }

        }, 500L, 500L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled before the player is released, so no new ticks are scheduled
        // against it.
        timer.cancel()
        player.stop()
        player.release()
    }

}
