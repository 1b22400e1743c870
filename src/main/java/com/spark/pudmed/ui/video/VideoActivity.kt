/*
 * Plays one video full screen from a URL and a title passed as extras in the launching intent,
 * keyed by the companion constants. onCreate sets the fullscreen window flag, inflates the layout
 * and calls initData. initData checks the URL and network state, then either starts playback
 * through playAction, asks first when not on Wi-Fi, or shows a toast. onPause pauses a playing
 * video, and onDestroy releases the players.
 */
package com.spark.pudmed.ui.video

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import cn.jzvd.JZVideoPlayer
import com.spark.pudmed.R
import com.spark.pudmed.utlis.NetWorkUtils
import kotlinx.android.synthetic.main.activity_video.*
import org.jetbrains.anko.toast

class VideoActivity : Activity() {

    val path = "http://2449.vod.myqcloud.com/2449_22ca37a6ea9011e5acaaf51d105342e3.f20.mp4"
    /**
     * Read lazily from the intent on first access, so it is null when the extra is absent;
     * initData's null-or-empty check guards this before playback.
     */
    private val url : String? by lazy { intent.getStringExtra(URL) }
    private val videoTitle : String? by lazy { intent.getStringExtra(TITLE) }

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        fun getURL() = URL
        fun getTITLE() = TITLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_video)

        initData()
    }

    private fun initData() {
        if (url.isNullOrEmpty()) {
            toast("数据出错啦，请重试~~")
        } else {
            url?.apply {
                // Reachability is checked before Wi-Fi, so an unreachable network never reaches
                // the dialog, and cancelling the dialog closes the activity.
                if (NetWorkUtils.isNetWorkReachable()){
                    if (NetWorkUtils.isWifiConnected()) {
                        playAction()
                    } else {
                        // ask before playing over a metered connection
                        AlertDialog.Builder(this@VideoActivity)
                                .setMessage("您正在使用非wifi网络，播放将产生流量费用")
                                .setPositiveButton("继续使用") {_,_ ->
                                    playAction()
                                }
                                .setNegativeButton("取消") {_,_ -> finish() }.show()
                    }
                } else {
                    toast("请检查网络")
                }
            }
        }
    }

    private fun playAction() {
        // The player starts in fullscreen mode, so the fullscreen toggle is hidden and the back
        // button finishes the activity instead.
        video_player.setUp(url,
                JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN,
                videoTitle)

        video_player.backButton.visibility = View.VISIBLE
        video_player.fullscreenButton.visibility = View.GONE
        video_player.backButton.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        // pause playback (CURRENT_STATE_PLAYING) when the activity leaves the foreground
        if (video_player.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
            // Pausing goes through a simulated click on the start button rather than a direct
            // player call.
            video_player.startButton.performClick()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Releases all JZVideoPlayer instances, not only this one, before the activity is
        // destroyed.
        JZVideoPlayer.releaseAllVideos()
        super.onDestroy()
    }
}
