/*
 * Robolectric tests for WordDetailActivity in its two modes. The group test copies the server's
 * word template into the external cache and checks the first card's texts, its filled WebView page
 * and playback that starts on its own. It then moves through the pager and destroys the screen,
 * and a second launch resumes on the last card and starts review from a later card. The
 * single-word test runs without the template or autoplay and covers tap-to-play, collecting and
 * the offline toast.
 */
package com.spark.pudmed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.widget.PlayView
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class WordDetailTest : AppTest() {
    @Before
    fun sounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }

    private fun intent(id: String, group: Boolean) = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java)
            .putExtra(WordDetailActivity.ID, id).apply { if (group) putExtra(WordDetailActivity.IS_ONE, false) }

    private fun open(id: String, group: Boolean) = launch(WordDetailActivity::class.java, intent(id, group))

    /**
     * Null until the pager's current fragment has built its view, which is why the tests wait on
     * it.
     */
    private fun card(a: WordDetailActivity): View? = a.adapter.getCurrentFragment(a.component.viewPager)?.view

    private fun webData(card: View) = shadowOf(allViews(card).filterIsInstance<WebView>().firstOrNull()).lastLoadDataWithBaseURL?.data

    /**
     * Depth-first search in child order for a TextView whose text equals t exactly; hidden views
     * match as well as visible ones.
     */
    private fun View.withText(t: String): TextView? = when (this) {
        is TextView -> takeIf { text == t }
        is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(t) }.firstOrNull()
        else -> null
    }

    private fun play(card: View) = card.findViewById<PlayView>(R.id.play)

    @Test
    fun groupStudyOpensAtLastWordPostsVisitedWordsAndLeadsToReview() {
        loggedInUser()
        // server.url ends in v1/, so stripping that gives the file root; with this cached copy
        // present the card's page gets its placeholder filled below.
        File(RuntimeEnvironment.getApplication().externalCacheDir, "pub_med_word.html")
                .writeBytes(URL(server.url.removeSuffix("v1/") + "files/word.html").readBytes())
        // Built with a controller rather than launch() so the test can drive pause, stop and
        // destroy itself.
        val controller = Robolectric.buildActivity(WordDetailActivity::class.java, intent("g5", true)).setup()
        val first = controller.get()
        assertTrue(waitUntil { card(first) != null })
        // name, frequency, phonetic, collect label, "下一题", "去复习" (the buttons' visibility aside)
        assertEquals(listOf("adapt", "12", "/əˈdæpt/", "收藏", "下一题", "去复习"), texts(card(first)!!))
        val page = webData(card(first)!!)!!
        assertTrue(page.contains("var word = {\"") && page.contains("\"name\":\"adapt\"") && !page.contains("\${word_info}"))
        // At 500 ms, still under the 600 ms clip, the first word is playing without a tap.
        later(500)
        assertTrue(play(card(first)!!).isAnim)
        first.component.viewPager.currentItem = 2
        assertTrue(waitUntil { card(first)?.let { texts(it)[0] } == "adjust" })
        later(100)
        assertTrue(play(card(first)!!).isAnim)
        // Tearing the screen down is what gets the position stored: the test polls getWords until
        // lastWordId is w19, and the next launch opens on adjust.
        controller.pause().stop().destroy()
        assertTrue(waitUntil { Re.api.getWords("g5").blockingGet().lastWordId == "w19" })

        val again = open("g5", true)
        assertTrue(waitUntil { card(again)?.let { texts(it)[0] } == "adjust" })
        // The review button stays GONE on this card; on administration, at index 3, it shows and
        // can be clicked.
        assertEquals(View.GONE, card(again)!!.withText("去复习")!!.visibility)
        again.component.viewPager.currentItem = 3
        assertTrue(waitUntil { card(again)?.let { texts(it)[0] } == "administration" })
        card(again)!!.withText("去复习")!!.apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val review = nextStarted(again)!!
        assertEquals(DetectionActivity::class.java.name, review.component!!.className)
        assertEquals(2, review.getIntExtra(DetectionActivity.TYPE, 0))
        assertEquals("g5", review.getStringExtra(DetectionActivity.ID))
        assertTrue(again.isFinishing)
    }

    @Test
    fun oneWordPlaysOnTapAndCollects() {
        loggedInUser()
        File(RuntimeEnvironment.getApplication().externalCacheDir, "pub_med_word.html").delete()
        // With SpUtil.isPlay false nothing plays on opening: at 600 ms the PlayView has not
        // animated.
        SpUtil.isPlay = false
        val a = open("w3", false)
        assertTrue(waitUntil { card(a) != null })
        val card = card(a)!!
        // The template file was deleted above, so the WebView received empty data.
        assertEquals("", webData(card))
        assertEquals(View.GONE, card.withText("下一题")!!.visibility)
        later(600)
        assertFalse(play(card).isAnim)
        // A tap on tv_yb plays the word: animating at 100 ms, stopped by 800 ms, past the 600 ms
        // clip.
        card.findViewById<View>(R.id.tv_yb).performClick()
        later(100)
        assertTrue(play(card).isAnim)
        later(700)
        assertFalse(play(card).isAnim)

        val collect = card.withText("收藏")!!
        // Each tap toggles the collection on the server, and label and selected state follow once
        // the call returns: the server list goes from [w3] to empty.
        collect.performClick()
        assertTrue(waitUntil { collect.text == "已收藏" })
        assertTrue(collect.isSelected)
        assertEquals(listOf("w3"), Re.api.getCollections().blockingGet().map { it.wordId })
        collect.performClick()
        assertTrue(waitUntil { collect.text == "收藏" })
        assertFalse(collect.isSelected)
        assertEquals(0, Re.api.getCollections().blockingGet().size)

        val cm = a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, tapping play shows the connection toast and never starts the
        // animation.
        shadowOf(cm).setActiveNetworkInfo(null)
        play(card).performClick()
        assertEquals("网络无法连接，请检查网络", toast())
        assertFalse(play(card).isAnim)
    }
}
