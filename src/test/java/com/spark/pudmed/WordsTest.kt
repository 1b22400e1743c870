/*
 * Robolectric tests for WordsActivity's two tabs, wrong words and collected words, which list
 * entries under date headers. A helper makes a user who failed two words in a review and collected
 * three, and the tests read each laid-out list child as the texts a user sees. They cover review
 * and detail launches from the wrong-word tab, the empty-tab messages, and delete mode with
 * per-word, per-date and select-all choices ending in confirmed deletion. The last test shows how
 * headers follow runs of equal dates when data is set on WordsAdapter directly.
 */
package com.spark.pudmed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.bean.WrongWord
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.mine.words.WordsActivity
import com.spark.pudmed.ui.mine.words.WordsAdapter
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class WordsTest : AppTest() {
    /** The texts a user sees (gone views left out). */
    private fun shown(v: View): List<String> = when {
        // INVISIBLE views are dropped as well as GONE ones, and a hidden parent hides every text
        // under it.
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun WordsActivity.list() = component.recyclerView
    /**
     * Only children the RecyclerView has laid out are read, not every adapter item.
     */
    private fun WordsActivity.rows() = (0 until list().childCount).map { shown(list().getChildAt(it)) }
    private fun WordsActivity.tap(row: Int, id: Int) = list().getChildAt(row).findViewById<View>(id).performClick()
    private fun WordsActivity.selected(id: Int) = (0 until list().childCount).map { list().getChildAt(it).findViewById<View>(id).isSelected }
    private fun WordsActivity.tab(i: Int) = component.tabLayout.getTabAt(i)!!.select()

    /** A fresh user who missed abandon and ability in a review and collected abandon, ability and absorb (in that order). */
    private fun userWithWords(): List<WordDetail> {
        loggedInUser()
        val words = Re.api.getWords("g1").blockingGet().wordList
        // Words 0 and 1 go in with state "0" and word 2 with "1" under type 2; afterwards only
        // abandon and ability show as wrong words.
        Re.api.detectionComplete(DetectionComplete().apply {
            groupId = "g1"
            wordList = listOf(WordStateBean(words[0].id, "0"), WordStateBean(words[1].id, "0"), WordStateBean(words[2].id, "1"))
        }, 2).blockingGet()
        // Collected in the order abandon, ability, absorb; the collection tab later lists them
        // newest first.
        words.take(3).forEach { Re.api.addCollection(it.id!!).blockingGet() }
        return words
    }

    /**
     * Keeps the date part and swaps dashes for slashes: "2024-03-02 10:00:00" gives "2024/03/02",
     * the header's text.
     */
    private fun day(w: WrongWord) = w.createDate!!.substringBefore(' ').replace('-', '/')

    @Test
    fun wrongWordsAndCollectionsByDateWithReviewAndDetail() {
        val words = userWithWords()
        val day = day(Re.api.getWrongWords().blockingGet()[0])
        val screen = launch(WordsActivity::class.java)
        // Both wrong words share one date, so only the first row has a header, and ability is
        // listed above abandon.
        assertTrue(waitUntil { screen.rows() == listOf(listOf(day, "ability"), listOf("abandon")) })
        // On this tab the review-button area shows and the other frame is hidden; the collection
        // tab swaps them.
        assertEquals(View.VISIBLE, screen.component.flButton.visibility)
        assertEquals(View.GONE, screen.component.framelayout.visibility)

        screen.component.btnReview.performClick()
        val review = nextStarted(screen)!!
        assertEquals(DetectionActivity::class.java.name, review.component?.className)
        assertEquals(3, review.getIntExtra(DetectionActivity.TYPE, 0))
        @Suppress("UNCHECKED_CAST")
        val questions = review.getSerializableExtra(DetectionActivity.QUESTION_LIST) as ArrayList<WordQuestion>
        // Review uses TYPE 3 and carries the questions in the intent, in the list's order:
        // ability, then abandon.
        assertEquals(listOf(words[1].id, words[0].id), questions.map { it.wordId })
        for ((q, w) in questions.zip(listOf(words[1], words[0]))) {
            // answer names option A, B or C; the tag sets the direction: 英译汉 asks the word and
            // expects its paraphrase, 汉译英 the reverse.
            val right = mapOf("A" to q.optionA, "B" to q.optionB, "C" to q.optionC)[q.answer]
            assertEquals(mapOf("英译汉" to (w.name to w.paraphrase), "汉译英" to (w.paraphrase to w.name))[q.tag], q.content to right)
        }

        // Row 1 is abandon, so its detail opens with words[0].id.
        screen.tap(1, R.id.tv_name)
        val detail = nextStarted(screen)!!
        assertEquals(WordDetailActivity::class.java.name, detail.component?.className)
        assertEquals(words[0].id, detail.getStringExtra(WordDetailActivity.ID))

        screen.tab(1)
        assertTrue(waitUntil { screen.rows() == listOf(listOf(day, "absorb"), listOf("ability"), listOf("abandon")) })
        assertEquals(View.GONE, screen.component.flButton.visibility)
        assertEquals(View.VISIBLE, screen.component.framelayout.visibility)
    }

    @Test
    fun emptyTabsSayWhyAndOfferNoActions() {
        loggedInUser()
        val screen = launch(WordsActivity::class.java)
        assertTrue(waitUntil { screen.rows() == listOf(listOf("目前还没有错误单词呢！")) })
        // An empty wrong-word tab keeps the review button hidden once the list has settled.
        settle()
        assertEquals(View.GONE, screen.component.flButton.visibility)
        screen.tab(1)
        assertTrue(waitUntil { screen.rows() == listOf(listOf("你还没有收藏单词呢！")) })
        settle()
        assertEquals(View.GONE, screen.component.framelayout.visibility)
    }

    @Test
    fun deleteModeSelectsByWordDateOrAllAndDeletesCollections() {
        val words = userWithWords()
        val screen = launch(WordsActivity::class.java)
        assertTrue(waitUntil { screen.rows().size == 2 })
        screen.tab(1)
        assertTrue(waitUntil { screen.rows().size == 3 })
        val c = screen.component
        // Delete mode shows the button bar and each row's selector column.
        c.ivDelete.performClick()
        assertEquals(View.VISIBLE, c.llButton.visibility)
        settle(100)
        assertTrue(screen.list().getChildAt(0).findViewById<View>(R.id.fl_left_selector_name).visibility == View.VISIBLE)

        // A word tap selects only that row; tvAll is selected only while every row is.
        screen.tap(0, R.id.selector_name)
        settle(100)
        assertEquals(listOf(true, false, false), screen.selected(R.id.selector_name))
        assertFalse(c.tvAll.isSelected)
        screen.tap(0, R.id.layout_top)          // the date selects its whole run
        settle(100)
        assertEquals(listOf(true, true, true), screen.selected(R.id.selector_name))
        // Row 0's date selector is selected together with its run.
        assertTrue(screen.selected(R.id.selector_time)[0])
        assertTrue(c.tvAll.isSelected)
        screen.tap(0, R.id.layout_top)
        settle(100)
        assertEquals(listOf(false, false, false), screen.selected(R.id.selector_name))
        assertFalse(c.tvAll.isSelected)
        c.tvAll.performClick()
        settle(100)
        assertEquals(listOf(true, true, true), screen.selected(R.id.selector_name))
        c.tvAll.performClick()
        settle(100)
        assertEquals(listOf(false, false, false), screen.selected(R.id.selector_name))

        // In delete mode a name tap selects instead of opening detail, so no activity starts;
        // absorb and ability are the ones then deleted.
        screen.tap(0, R.id.tv_name)
        screen.tap(1, R.id.tv_name)
        assertEquals(null, nextStarted(screen))
        c.tvDelete.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertTrue(texts(confirm.window!!.decorView).contains("确认要删除所选单词吗？"))
        confirm.window!!.decorView.findViewWithText("确定").performClick()
        // Deletion reaches the server, then the list reloads with one row and delete mode ends.
        assertTrue(waitUntil { Re.api.getCollections().blockingGet().map { it.name } == listOf("abandon") })
        assertTrue(waitUntil { screen.rows().size == 1 })
        assertEquals(View.GONE, c.llButton.visibility)
        assertFalse(c.ivDelete.isSelected)
        assertEquals(words[0].name, screen.rows()[0].last())

        // switching tabs leaves delete mode
        c.ivDelete.performClick()
        screen.tab(0)
        assertTrue(waitUntil { screen.rows().size == 2 })
        screen.tab(1)
        assertTrue(waitUntil {
            screen.rows().size == 1 &&
                    screen.list().getChildAt(0).findViewById<View>(R.id.fl_left_selector_name)?.visibility == View.GONE
        })
        assertEquals(View.GONE, c.llButton.visibility)
    }

    @Test
    fun eachRunOfEqualDatesHasOneHeaderAndSelector() {
        loggedInUser()
        val screen = launch(WordsActivity::class.java)
        assertTrue(waitUntil { screen.rows() == listOf(listOf("目前还没有错误单词呢！")) })
        // Dates 03/02, 03/02, 03/01, 03/02: the last 03/02 is not next to the first two, so it
        // starts its own run with its own header.
        val items = listOf("2024-03-02" to "a", "2024-03-02" to "b", "2024-03-01" to "c", "2024-03-02" to "d").map { (d, n) ->
            WrongWord().apply { wordId = n; name = n; createDate = "$d 10:00:00" }
        }
        val adapter = screen.list().adapter as WordsAdapter
        adapter.setData(items)
        adapter.setDelete(true)
        settle(100)
        assertEquals(listOf(listOf("2024/03/02", "a"), listOf("b"), listOf("2024/03/01", "c"), listOf("2024/03/02", "d")), screen.rows())
        screen.tap(0, R.id.layout_top)
        settle(100)
        // A header selects only its own run: row 0 takes a and b, and row 3 later takes d alone.
        assertEquals(listOf(true, true, false, false), screen.selected(R.id.selector_name))
        assertEquals(listOf(true, true, false, false), screen.selected(R.id.selector_time))
        screen.tap(3, R.id.layout_top)
        settle(100)
        assertEquals(listOf(true, true, false, true), screen.selected(R.id.selector_name))
        // Clearing b leaves its run incomplete, so row 0's date selector clears while d's stays
        // selected.
        screen.tap(1, R.id.selector_name)
        settle(100)
        assertEquals(listOf(false, false, false, true), screen.selected(R.id.selector_time))
    }
}

/**
 * Returns the first view whose text contains s, ignoring case, as findViewsWithText matches;
 * throws when there is none.
 */
private fun View.findViewWithText(s: String): View =
        ArrayList<View>().also { findViewsWithText(it, s, View.FIND_VIEWS_WITH_TEXT) }.first()
