/*
 * Tests word search against the test server, with the stored search history emptied before each
 * test. search types a word and taps the search button. started drains a screen's started intents
 * until one of a given class appears, so opened yields the word id the detail screen got. The
 * tests cover found words, history order and persistence, an out-of-syllabus word, unknown and
 * empty input, and clearing.
 */
package com.spark.pudmed

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.spark.pudmed.bean.Words
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.searchWords.SearchWordsActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import com.spark.pudmed.utlis.SpUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SearchTest : AppTest() {
    @Before
    fun noHistory() {
        // History is kept in SpUtil across launches, so each test starts from an empty Words.
        SpUtil.searchList = Words()
    }

    private fun search(screen: SearchWordsActivity, word: String) {
        screen.findViewById<EditText>(R.id.edit_search_word).setText(word)
        screen.findViewById<TextView>(R.id.tv_search).performClick()
    }

    /** The next screen of class [cls] that [from] opened (other requests, e.g. for permissions, are passed over). */
    private fun started(from: Activity, cls: Class<*>): Intent? {
        var found: Intent? = null
        // Each poll drains nextStarted until an intent for cls turns up; intents of other classes
        // met first are consumed and lost.
        waitUntil { generateSequence { nextStarted(from) }.firstOrNull { it.component?.className == cls.name }.also { found = it } != null }
        return found
    }

    private fun opened(screen: SearchWordsActivity) = started(screen, WordDetailActivity::class.java)?.getStringExtra(WordDetailActivity.ID)

    private fun history() = SpUtil.searchList.wordList.map { it.name }

    private fun clear(screen: SearchWordsActivity) = screen.findViewById<TextView>(R.id.tv_clear)

    @Test
    fun foundWordsOpenDetailAndStayInHistoryAcrossRestart() {
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.rl_search).performClick()
        val screen = launch(SearchWordsActivity::class.java, started(home, SearchWordsActivity::class.java)!!)
        assertEquals(View.GONE, clear(screen).visibility)
        search(screen, "abandon")
        assertEquals("w1", opened(screen))
        search(screen, "ability")
        assertEquals("w2", opened(screen))
        // The repeat in other case opens the same word and adds no entry, leaving ability ahead of
        // abandon.
        search(screen, "ABANDON")
        assertEquals("w1", opened(screen))
        assertEquals(listOf("ability", "abandon"), history())
        assertEquals(View.VISIBLE, clear(screen).visibility)

        val again = launch(SearchWordsActivity::class.java)
        val list = again.findViewById<RecyclerView>(R.id.rv_search_word)
        // The new screen reads the saved history; the filter drops row texts that are not history
        // words, and row 1 is abandon.
        assertEquals(listOf("ability", "abandon"), texts(list).filter { it in history() })
        tapRow(list, 1)
        assertEquals("w1", opened(again))
    }

    @Test
    fun outsideWordWarnsFirstUnknownAndEmptyAddNothingAndClearEmptiesHistory() {
        val screen = launch(SearchWordsActivity::class.java)
        search(screen, "serendipity")
        assertTrue(waitUntil { toast() == "该单词为考研超纲词" })
        // The out-of-syllabus word only toasts at first; one second of main looper time later its
        // detail opens.
        assertNull(nextStarted(screen))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("x1", opened(screen))

        search(screen, "nosuchword")
        assertTrue(waitUntil { toast() == "该单词不属于考研词库范围" })
        ShadowToast.reset()
        // Neither the unknown nor the empty search enters history, leaving only the found word.
        search(screen, "")
        settle()
        assertNull(toast())
        assertEquals(listOf("serendipity"), history())

        clear(screen).performClick()
        assertEquals(View.GONE, clear(screen).visibility)
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.rv_search_word).adapter!!.itemCount)
        assertEquals(emptyList<String>(), history())
        assertEquals(View.GONE, clear(launch(SearchWordsActivity::class.java)).visibility)
    }
}
