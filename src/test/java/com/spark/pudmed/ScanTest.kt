/*
 * Tests the QR scanning flow from the home screen. openScanner grants the camera and taps the scan
 * icon; scanned feeds a QR result back to home as the scanner's activity result and returns
 * whatever home starts next. Audio and video codes open players with the server's URL and title. A
 * unit code needs login and then opens a unit test, and unknown codes toast the server's message.
 * The scanned-page screen walks its WebView history on back.
 */
package com.spark.pudmed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.WebView
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.scanner.ScannerActivity
import com.spark.pudmed.ui.scanner.ScannerDetailActivity
import com.spark.pudmed.ui.video.AudioActivity
import com.spark.pudmed.ui.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class ScanTest : AppTest() {
    /** Home with the camera granted, the scanner opened from iv_scan; returns home and the scanner's request. */
    private fun openScanner(): Pair<MainActivity, Intent> {
        val home = launch(MainActivity::class.java)
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<ImageView>(R.id.iv_scan).performClick()
        // The scanner is started for a result under IntentIntegrator's request code, the code
        // later results must come back with.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(ScannerActivity::class.java.name, request.intent.component?.className)
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode)
        // Drains any other started intents so scanned sees only what a result causes.
        while (nextStarted(home) != null) Unit
        return home to request.intent
    }

    /** What the scanner hands back after reading [code] from the camera. */
    private fun scanned(home: MainActivity, request: Intent, code: String): Intent? {
        // Builds the result intent the capture screen returns, with the code's bytes, QR_CODE
        // format and no image.
        val data = CaptureManager.resultIntent(BarcodeResult(Result(code, code.toByteArray(), null, BarcodeFormat.QR_CODE), null), null)
        // The toast before the result is kept so that a new toast also ends the wait when nothing
        // is started.
        val shown = toast()
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, data)
        var next: Intent? = null
        waitUntil { nextStarted(home)?.also { next = it } != null || toast() != shown }
        // One more read covers a start that happened after the wait ended; null means the result
        // opened nothing.
        return next ?: nextStarted(home)
    }

    @Test
    fun scanAudioCodeOpensAudioWithServersUrlAndName() {
        val (home, request) = openScanner()
        // Launched only to check its caption; results are fed straight to home.
        val scanner = launch(ScannerActivity::class.java, request)
        assertTrue(texts(scanner.window.decorView).contains("扫描书上的二维码即可观看相关资源"))
        val audio = scanned(home, request, "QR-AUDIO-1")!!
        assertEquals(AudioActivity::class.java.name, audio.component?.className)
        assertEquals(Re.api.qrCode("QR-AUDIO-1").blockingGet().content?.url, audio.getStringExtra(AudioActivity.URL))
        assertEquals("Unit 1 听力", audio.getStringExtra(AudioActivity.TITLE))

        val video = scanned(home, request, "QR-VIDEO-1")!!
        assertEquals(VideoActivity::class.java.name, video.component?.className)
        assertTrue(video.getStringExtra(VideoActivity.URL)!!.endsWith("media/clip.mp4"))
        assertEquals("Unit 1 讲解视频", video.getStringExtra(VideoActivity.TITLE))
    }

    @Test
    fun unitCodeNeedsLoginThenStartsUnitTest() {
        val (home, request) = openScanner()
        val login = scanned(home, request, "QR-UNIT-1")!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertEquals("请先登录", toast())

        loggedInUser()
        val test = scanned(home, request, "QR-UNIT-1")!!
        assertEquals(DetectionActivity::class.java.name, test.component?.className)
        assertEquals(4, test.getIntExtra(DetectionActivity.TYPE, 0))
        assertEquals("单元检测", test.getStringExtra(DetectionActivity.UNIT_NAME))
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) } // "英译汉" pages sound the word
        val total = Re.api.qrCode("QR-UNIT-1").blockingGet().content!!.questionList!!.size
        // The page counter shows a slash followed by the number of questions the server returns
        // for this code.
        assertTrue(texts(launch(DetectionActivity::class.java, test).window.decorView).contains("/$total"))
    }

    @Test
    fun unknownCodeShowsServersMessageAndCancelOrNoCameraOpensNothing() {
        val (home, request) = openScanner()
        assertNull(scanned(home, request, "NOT-A-CODE"))
        assertEquals("qrcode not found", toast())

        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, Intent())
        settle()
        assertNull(nextStarted(home))

        // With the camera refused, the tap asks for the permission instead of opening the scanner.
        shadowOf(home.application).denyPermissions(Manifest.permission.CAMERA)
        home.findViewById<ImageView>(R.id.iv_scan).performClick()
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(home)?.action)
    }

    @Test
    fun scannedPageLoadsUrlAndBackWalksPageHistory() {
        val page = server.url + "page1"
        val activity = launch(ScannerDetailActivity::class.java, Intent().putExtra(ScannerDetailActivity.URL, page))
        val web = allViews(activity.window.decorView).filterIsInstance<WebView>().first()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertTrue(texts(activity.window.decorView).contains("扫描详情"))

        // A link tap stays in this WebView; the page engine records both pages.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, server.url + "page2"))
        assertEquals(server.url + "page2", shadowOf(web).lastLoadedUrl)
        // With both entries pushed, the first back returns to page and keeps the screen; the
        // second, with no history left, finishes it.
        listOf(page, server.url + "page2").forEach { shadowOf(web).pushEntryToHistory(it) }
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(page, web.originalUrl)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // Without a URL extra the screen finishes at once and shows its error toast.
        val bad = launch(ScannerDetailActivity::class.java, Intent())
        assertTrue(bad.isFinishing)
        assertEquals("二维码错误", toast())
    }

}
