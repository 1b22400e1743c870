/*
 * Tests AudioActivity and VideoActivity, which play a URL looked up from a QR code, using
 * Robolectric's ShadowMediaPlayer and a shadowed ConnectivityManager. Before each test, a
 * media-info provider gives every data source the current duration, and a create listener records
 * each player the app makes. Wi-Fi is also set as the active network. Intents are built by
 * scanned() from the server's qrCode answer. elapse() moves the main looper's clock forward, and
 * playback position and the UI's timed updates follow that clock. The network is then switched to
 * mobile or none to check the confirm dialog and the error toasts.
 */
package com.spark.pudmed

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import cn.jzvd.JZVideoPlayerStandard
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.video.AudioActivity
import com.spark.pudmed.ui.video.VideoActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource

class MediaTest : AppTest() {
    /**
     * Every MediaPlayer created during the test, in creation order. Tests use single() or size to
     * assert how many the activity made.
     */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * Playback length in milliseconds reported for any data source. The provider lambda reads it
     * on each call, so a test can change it before launching, as the hour-format test does.
     */
    private var duration = 5000

    @Before
    fun media() {
        // The second MediaInfo argument is the preparation delay, set to zero so that preparing
        // completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(duration, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // Wi-Fi is the default so that most launches play at once, without the mobile-data dialog.
        network(ConnectivityManager.TYPE_WIFI)
    }

    /** The active network: Wi-Fi, mobile, or none (null). */
    private fun network(type: Int?) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
    }

    /** The intent MainActivity builds for a scanned code: the server's URL and name. */
    private fun scanned(code: String, url: String, title: String): Intent {
        val qr = Re.api.qrCode(code).blockingGet()
        // url and title are the extra keys of the target activity. If the QR answer has no
        // content, the URL extra is null.
        return Intent().putExtra(url, qr.content?.url).putExtra(title, qr.name)
    }

    private fun elapse(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun audioOnWifiPlaysPausesSeeksAndRewindsAtEnd() {
        val activity = launch(AudioActivity::class.java, scanned("QR-AUDIO-1", AudioActivity.URL, AudioActivity.TITLE))
        val root = activity.window.decorView
        val play = root.findViewById<View>(R.id.iv_play)
        val bar = root.findViewById<SeekBar>(R.id.sb_progress)
        assertEquals("Unit 1 听力", root.text(R.id.tv_title))
        // A selected play button is the activity's sign that playback is running; the test waits
        // for it before checking the single player.
        assertTrue(waitUntil { play.isSelected })
        val player = players.single()
        assertEquals(DataSource.toDataSource(Re.api.qrCode("QR-AUDIO-1").blockingGet().content?.url), shadowOf(player).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
        // 5000 ms is shown as "00:05" with no hour part, and the seek bar's max is the duration in
        // milliseconds.
        assertEquals("00:05", root.text(R.id.tv_total))
        assertEquals(5000, bar.max)

        elapse(2000)
        assertTrue(waitUntil { root.text(R.id.tv_index) == "00:02" })
        // The range allows for the progress update landing anywhere within the third second.
        assertTrue(bar.progress in 2000..2999)

        // the user drags the bar to 80 %
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.8f
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, it, x, bar.height / 2f, 0))
        }
        assertTrue(waitUntil { player.currentPosition in 3900..4200 })

        // The play button toggles between paused and started, and clears its selected state while
        // paused.
        play.performClick()
        assertFalse(play.isSelected)
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).state)
        play.performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)

        // From about 4000 ms, another 1500 ms passes the 5000 ms end. On completion the button is
        // deselected, the player is paused, and both position and bar are back at 0.
        elapse(1500)
        assertTrue(waitUntil { !play.isSelected })
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).state)
        assertEquals(0, player.currentPosition)
        assertEquals(0, bar.progress)
    }

    @Test
    fun audioTickQueuedBeforeCloseDoesNotReadReleasedPlayer() {
        // The activity is built by hand so that its lifecycle steps can be driven one at a time
        // below.
        val controller = Robolectric.buildActivity(AudioActivity::class.java, scanned("QR-AUDIO-1", AudioActivity.URL, AudioActivity.TITLE)).setup()
        assertTrue(waitUntil { controller.get().findViewById<View>(R.id.iv_play).isSelected })
        // as on a device, a released player throws when asked for its position
        shadowOf(players.single()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        controller.pause().stop()
        // the timer posts its next tick to the main thread, which runs it only after onDestroy
        Thread.sleep(700)
        // Running the queued tick after destroy must not throw on the released player, and the
        // player must end in the END state.
        controller.destroy()
        ShadowLooper.idleMainLooper()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
    }

    @Test
    fun audioPastAnHourShowsHours() {
        // 3723000 ms is 1 h 2 min 3 s, so the total must be shown as "01:02:03".
        duration = 3723000
        val activity = launch(AudioActivity::class.java, scanned("QR-AUDIO-1", AudioActivity.URL, AudioActivity.TITLE))
        val root = activity.window.decorView
        assertTrue(waitUntil { root.text(R.id.tv_total) == "01:02:03" })
        elapse(62000)
        // Once the total exceeds an hour, the elapsed time also carries an hour field: 62000 ms
        // appears as "00:01:02".
        assertTrue(waitUntil { root.text(R.id.tv_index) == "00:01:02" })
    }

    @Test
    fun audioAsksOnMobileAndStopsWithoutNetworkOrUrl() {
        network(ConnectivityManager.TYPE_MOBILE)
        val intent = scanned("QR-AUDIO-1", AudioActivity.URL, AudioActivity.TITLE)
        val activity = launch(AudioActivity::class.java, intent)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您正在使用非wifi网络，播放将产生流量费用", shadowOf(ask).message)
        // On mobile data the dialog appears and no player is created before the user answers.
        assertTrue(players.isEmpty())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { activity.findViewById<View>(R.id.iv_play).isSelected })

        val declined = launch(AudioActivity::class.java, intent)
        // The negative button finishes the activity without playing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(waitUntil { declined.isFinishing })

        network(null)
        launch(AudioActivity::class.java, intent)
        assertEquals("请检查网络", toast())
        launch(AudioActivity::class.java, Intent())
        assertEquals("数据出错啦，请重试~~", toast())
        // Only the accepted mobile launch made a player; the declined launch, the offline launch
        // and the launch with no URL created none.
        assertEquals(1, players.size)
    }

    @Test
    fun videoShowsTitleAndBackUnderTheSameNetworkRules() {
        val intent = scanned("QR-VIDEO-1", VideoActivity.URL, VideoActivity.TITLE)
        val activity = launch(VideoActivity::class.java, intent)
        val player = activity.findViewById<JZVideoPlayerStandard>(R.id.video_player)
        // The video player shows the title from the QR answer and plays the URL passed in the
        // intent. Its back button is visible and finishes the activity, and its fullscreen button
        // is hidden.
        assertEquals("Unit 1 讲解视频", player.titleTextView.text.toString())
        assertEquals(intent.getStringExtra(VideoActivity.URL), player.currentUrl.toString())
        assertEquals(View.VISIBLE, player.backButton.visibility)
        assertEquals(View.GONE, player.fullscreenButton.visibility)
        player.backButton.performClick()
        assertTrue(activity.isFinishing)

        network(ConnectivityManager.TYPE_MOBILE)
        val mobile = launch(VideoActivity::class.java, intent)
        val ask: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("您正在使用非wifi网络，播放将产生流量费用", shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the user accepts on mobile, the player is set up and shows the title.
        assertTrue(waitUntil { mobile.findViewById<JZVideoPlayerStandard>(R.id.video_player).titleTextView.text == "Unit 1 讲解视频" })

        network(null)
        launch(VideoActivity::class.java, intent)
        assertEquals("请检查网络", toast())
        launch(VideoActivity::class.java, Intent())
        assertEquals("数据出错啦，请重试~~", toast())
    }
}
