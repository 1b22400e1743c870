/*
 * Checks the progress screen end to end against the test server. A detection result for three
 * words is posted first, then the screen is opened from the mine page. Its WebView HTML must carry
 * the server's history progress as JSON. The share menu item must then send a chooser whose text
 * is a URL; that URL, fetched directly, renders the counts as a table.
 */
package com.spark.pudmed

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.gson.Gson
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.mine.progress.ProgressActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ProgressTest : AppTest() {
    /**
     * Flattens a view tree depth first, each view before its children, so first { it is WebView }
     * returns the earliest WebView in that order.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun progressPageShowsServersCountsAndShareSendsThem() {
        loggedInUser()
        // The later checks expect num to read "3" and a mastery of 100 from exactly these three
        // words posted for group g1.
        Re.api.detectionComplete(DetectionComplete().apply {
            groupId = "g1"; wordList = listOf("w1", "w2", "w3").map { WordStateBean(it, "1") }
        }, 2).blockingGet()
        val screen = openFromMine(R.id.progress, ProgressActivity::class.java)
        assertTrue(texts(screen.window.decorView).contains("我的进步"))

        val web = all(screen.window.decorView).first { it is WebView } as WebView
        assertTrue(waitUntil { shadowOf(web).lastLoadDataWithBaseURL != null })
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        val progress = Re.api.historyProgress().blockingGet()
        assertEquals("3", progress.num)
        assertTrue(html.contains("var info = ${Gson().toJson(progress)};"))
        // The page template's placeholder must have been replaced by the data, not left in beside
        // it.
        assertFalse(html.contains("\${progress_info}"))
        assertTrue(html.contains("id=\"seven\"") && html.contains("id=\"thirty\""))

        // Drains intents already started by opening the screen, so the one caught after the menu
        // tap is the share chooser.
        while (nextStarted(screen) != null) Unit
        shadowOf(screen).clickMenuItem(R.id.action_1)
        var share: Intent? = null
        assertTrue(waitUntil { nextStarted(screen)?.also { share = it } != null })
        assertEquals(Intent.ACTION_CHOOSER, share!!.action)
        val send = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("我的进步", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val page = URL(send.getStringExtra(Intent.EXTRA_TEXT)).readText()
        assertTrue(page.contains("<td>已学单词</td><td>3</td>") && page.contains("<td>掌握率(%)</td><td>100</td>"))
    }
}
