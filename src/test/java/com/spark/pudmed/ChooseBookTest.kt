/*
 * Tests the book chooser against the in-process server. The first test checks the chooser flow:
 * from the logged-in home screen, tapping the book name opens ChooseBookActivity with the book
 * list. Picking a row then returns the chosen progress both to home and to the server. The second
 * test checks that the banner footer's three pages open nothing, an HTML page or a web address,
 * depending on the banner.
 */
package com.spark.pudmed

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.spark.pudmed.bean.BackProgress
import com.spark.pudmed.bean.Glossaries
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.WebViewActivity
import com.spark.pudmed.ui.backWord.chooseBook.ChooseBookActivity
import com.spark.pudmed.ui.backWord.home.BackWordFragment
import com.spark.pudmed.widget.FlyBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class ChooseBookTest : AppTest() {
    @Test
    fun chosenBookGoesBackToHomeAndServer() {
        loggedInUser()
        val home = launch(MainActivity::class.java)
        val name = home.findViewById<TextView>(R.id.tv_book_name)
        // Waits for the server's progress to reach home before the name is tapped.
        assertTrue(waitUntil { name.text.toString() == "考研英语核心词汇" })
        name.performClick()
        val request = nextStarted(home)!!
        @Suppress("UNCHECKED_CAST")
        val books = request.getSerializableExtra(ChooseBookActivity.DATA) as ArrayList<Glossaries>
        assertTrue(waitUntil { books.size == 3 })

        val chooser = launch(ChooseBookActivity::class.java, request)
        val list = chooser.findViewById<RecyclerView>(R.id.rv_book_list)
        assertTrue(waitUntil { list.childCount > 1 })
        // The first row holds the header label, the current book with its word count and
        // description, and two empty text views.
        assertEquals(listOf("更多词书", "考研英语核心词汇 (16)", "按单元编排的核心词汇，配讲解视频", "", ""), texts(list.getChildAt(0)))
        // Row 1 is the other book; choosing it finishes the chooser with result code 1 and the
        // chosen BackProgress.
        tapRow(list, 1)
        assertTrue(waitUntil { chooser.isFinishing })
        val result = shadowOf(chooser).resultIntent
        assertEquals(1, shadowOf(chooser).resultCode)
        assertEquals("考研英语高频词汇", (result.getSerializableExtra(BackWordFragment.RESULT) as BackProgress).name)

        // Hands the chooser's result to home directly; home then shows the new name, and the
        // server reports progress id b2.
        shadowOf(home).receiveResult(request, 1, result)
        assertEquals("考研英语高频词汇", name.text.toString())
        assertEquals("b2", Re.api.getProgress().blockingGet().id)
    }

    @Test
    fun bannerFooterOpensPagesByJumpType() {
        // A single empty Glossaries yields one book row plus the banner footer, hence two
        // children.
        val chooser = launch(ChooseBookActivity::class.java, Intent().putExtra(ChooseBookActivity.DATA, arrayListOf(Glossaries())))
        val list = chooser.findViewById<RecyclerView>(R.id.rv_book_list)
        assertTrue(waitUntil { list.childCount == 2 })
        // The ViewPager is FlyBanner's first child, added in its init.
        val pager = findBanner(list)!!.getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)

        // A book without id is sent as "": the server refuses it and the chooser stays open.
        tapRow(list, 0)
        assertTrue(waitUntil { toast()?.contains("not found") == true })
        assertFalse(chooser.isFinishing)

        // Moves to page n without animation. It then clicks the child whose left edge equals the
        // pager's scroll offset, which is the page actually shown.
        fun tapPage(n: Int) {
            pager.setCurrentItem(n, false)
            settle(100)
            (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }.performClick()
        }
        // Waits up to 5 s for a started activity, then takes it.
        fun opened(): Intent? = nextStarted(chooser.also { waitUntil { shadowOf(it).peekNextStartedActivity() != null } })
        tapPage(0)
        // The first banner opens nothing.
        assertNull(nextStarted(chooser))
        tapPage(1)
        val html = opened()!!
        assertEquals("考研英语备考指南", html.getStringExtra(WebViewActivity.TITLE))
        val htmlPage = launch(WebViewActivity::class.java, html)
        assertTrue(texts(htmlPage.window.decorView).contains("考研英语备考指南"))
        // The HTML banner's content is loaded as data with a base URL, not by address.
        assertTrue(webView(htmlPage).lastLoadDataWithBaseURL.data.contains("每天背 50 个单词"))

        tapPage(2)
        val web = launch(WebViewActivity::class.java, opened()!!)
        assertTrue(texts(web.window.decorView).contains("真题词汇专题"))
        val url = webView(web).lastLoadedUrl
        // The third banner is loaded by address; fetching that address from the server shows it
        // serves the expected page.
        assertTrue(URL(url).readText().contains("收录近十年真题高频词"))
    }

    private fun webView(a: WebViewActivity) = shadowOf(allViews(a.window.decorView).filterIsInstance<WebView>().single())

    private fun findBanner(v: View) = allViews(v).filterIsInstance<FlyBanner>().firstOrNull()
}
