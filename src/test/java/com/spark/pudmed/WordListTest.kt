/*
 * Robolectric tests for WordListActivity, opened with a group id, a name and an optional video
 * URL. The first test checks the loaded rows and header, then which activity and extras a row tap,
 * the whole-group button, the pre-test button and the video icon each start. The second covers a
 * missing URL and a group the server does not know.
 */
package com.spark.pudmed

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.spark.pudmed.ui.backWord.wordList.WordListActivity
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.video.VideoActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class WordListTest : AppTest() {
    /** As the study list opens a group. */
    private fun open(id: String, name: String, video: String?) = launch(WordListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WordListActivity::class.java)
                    .putExtra(WordListActivity.ID, id).putExtra(WordListActivity.NAME, name).putExtra(WordListActivity.URL, video))

    /**
     * Clicks the view and returns the intent that click started, or null when it started nothing.
     */
    private fun click(a: WordListActivity, id: Int): Intent? {
        a.findViewById<View>(id).performClick()
        return nextStarted(a)
    }

    @Test
    fun groupWordsOpenDetailWholeGroupPreTestAndVideo() {
        val video = server.url.removeSuffix("v1/") + "files/media/clip.mp4"
        val screen = open("g1", "第1组", video)
        val list = screen.findViewById<RecyclerView>(R.id.rv_word_list)
        // Waits for four words from the server and at least three laid-out rows before reading any
        // row.
        assertTrue(waitUntil { list.adapter?.itemCount == 4 && list.childCount > 2 })
        assertEquals(listOf("abandon", "v. 放弃；抛弃"), texts(list.getChildAt(0)))
        assertEquals("第1组", screen.findViewById<TextView>(R.id.tv_group_name).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.iv_video).visibility)

        // The third row, w3, opens that single word's detail.
        tapRow(list, 2)
        val word = nextStarted(screen)!!
        assertEquals(WordDetailActivity::class.java.name, word.component!!.className)
        assertEquals("w3", word.getStringExtra(WordDetailActivity.ID))

        val group = click(screen, R.id.tv_jump)!!
        assertEquals(WordDetailActivity::class.java.name, group.component!!.className)
        assertEquals("g1", group.getStringExtra(WordDetailActivity.ID))
        // The lookup defaults to true, so false proves the extra was set: the whole group opens in
        // group mode.
        assertEquals(false, group.getBooleanExtra(WordDetailActivity.IS_ONE, true))

        val test = click(screen, R.id.tv_detection)!!
        assertEquals(DetectionActivity::class.java.name, test.component!!.className)
        assertEquals("g1", test.getStringExtra(DetectionActivity.ID))
        // The pre-test goes to DetectionActivity with TYPE 1 and the group id.
        assertEquals(1, test.getIntExtra(DetectionActivity.TYPE, 0))

        val player = click(screen, R.id.iv_video)!!
        assertEquals(VideoActivity::class.java.name, player.component!!.className)
        assertEquals(video, player.getStringExtra(VideoActivity.URL))
        assertEquals("第1组", player.getStringExtra(VideoActivity.TITLE))
    }

    @Test
    fun noVideoIconWithoutUrlAndNothingStartsWithoutWords() {
        val plain = open("g2", "第2组", null)
        // A null URL hides the video icon, checked right after launch with no wait.
        assertEquals(View.GONE, plain.findViewById<View>(R.id.iv_video).visibility)

        val unknown = open("g9", "第9组", null)
        // The server's error for an unknown group is shown as a toast; with no words loaded,
        // neither button starts an activity.
        assertTrue(waitUntil { toast() == "catalog not found" })
        assertNull(click(unknown, R.id.tv_detection))
        assertNull(click(unknown, R.id.tv_jump))
    }
}
