/*
 * Drives DetectionActivity with TYPE 1 to 4, and the result screens each one leads to, against the
 * in-process server. choose answers a question by finding the shown page through its question text
 * and tapping the right option or a wrong one. later(1000) then lets the app's delay pass so the
 * pager moves on. Marking is read from option backgrounds, posted answers from the server's
 * wrong-word list, and played sounds from the recorded ShadowMediaPlayer shadows.
 */
package com.spark.pudmed

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.backWord.wordList.WordListActivity
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.detection.complete.PreCompleteActivity
import com.spark.pudmed.ui.detection.complete.ReviewCompleteActivity
import com.spark.pudmed.ui.detection.complete.UnitCompleteActivity
import com.spark.pudmed.ui.detection.complete.WrongCompleteActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class DetectionTest : AppTest() {
    /**
     * Collects each MediaPlayer shadow as it is created, so the last one shows which sound was
     * set.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun sounds() {
        // Gives every data source media info of 600 ms with no preparation delay, so the shadow
        // player can prepare any URL.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    private fun <A : Activity> start(cls: Class<A>, vararg extras: Pair<String, Any>): A = launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply {
        // Extras need a typed putExtra: Int and String go in directly, and anything else must be
        // Serializable or the cast throws.
        extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else if (v is String) putExtra(k, v) else putExtra(k, v as java.io.Serializable) }
    })

    private fun pager(a: Activity) = a.findViewById<ViewPager>(R.id.vp_detection)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps the right (or a wrong) option of the page shown; returns the option. */
    private fun choose(a: DetectionActivity, right: Boolean): TextView {
        // The pager keeps neighbouring pages as children, so the shown page is picked by matching
        // its question text as rendered from HTML.
        val q = a.questionList[pager(a).currentItem]
        val page = (0 until pager(a).childCount).map { pager(a).getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tv_name).text.toString() == Html.fromHtml(q.content).toString() }
        // A wrong option is the first of A, B and C that is not the answer; for example, answer b
        // gives A.
        val letter = if (right) q.answer!!.toUpperCase() else "ABC".first { it.toString() != q.answer!!.toUpperCase() }.toString()
        // findViewsWithText matches by containment, so the results are filtered again to those
        // starting with the letter and two spaces.
        return arrayListOf<View>().also { page.findViewsWithText(it, "$letter  ", View.FIND_VIEWS_WITH_TEXT) }
                .map { it as TextView }.first { it.text.startsWith("$letter  ") }.apply { performClick() }
    }

    /**
     * Tells the marking states apart by the drawable resource the background was created from.
     */
    private fun shape(v: View) = shadowOf(v.background).createdFromResId

    @Test
    fun preTestCountsAnswersThenOffersStudyAndNextGroup() {
        loggedInUser()
        val a = start(DetectionActivity::class.java, DetectionActivity.ID to "g1", DetectionActivity.TYPE to 1)
        assertEquals("学前检测", text(a, R.id.tv_title))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_progress).visibility)
        assertTrue(waitUntil { a.questionList.size == 4 })
        val wrong = choose(a, false)
        assertEquals(R.drawable.shape_detection_item_wrong, shape(wrong))
        // The second tap is right, yet the test expects the plain shape: only the first choice on
        // a page is marked.
        val late = choose(a, true)
        assertEquals(R.drawable.shape_detection_item, shape(late))
        // Advances the app's clock by one second; the test expects the pager on question 1 only
        // after this.
        later(1000)
        assertEquals(1, pager(a).currentItem)
        assertNull(nextStarted(a))
        repeat(3) {
            assertEquals(R.drawable.shape_detection_item_right, shape(choose(a, true)))
            later(1000)
        }
        // After the fourth answer, the activity starts the result screen and finishes.
        val result = nextStarted(a)!!
        assertTrue(a.isFinishing)
        val pre = launch(PreCompleteActivity::class.java, result)
        // 3 right out of 4 gives 75%.
        assertEquals(listOf("3", "1", "75%", "本组学习"), listOf(R.id.tv_right, R.id.tv_wrong, R.id.tv_ret, R.id.tv_start).map { text(pre, it) })
        // The next-group button shows only after the server answers; for g1 it leads to g2.
        assertTrue(waitUntil { pre.findViewById<View>(R.id.tv_next).visibility == View.VISIBLE })
        pre.findViewById<View>(R.id.tv_next).performClick()
        assertEquals("g2", nextStarted(pre)!!.getStringExtra(WordListActivity.ID))
        pre.findViewById<View>(R.id.tv_start).performClick()
        nextStarted(pre)!!.let {
            assertEquals(WordDetailActivity::class.java.name, it.component!!.className)
            assertEquals("g1", it.getStringExtra(WordDetailActivity.ID))
            assertFalse(it.getBooleanExtra(WordDetailActivity.IS_ONE, true))
        }
        assertTrue(pre.isFinishing)
    }

    @Test
    fun allRightOnTheLastGroupOffersReviewOnly() {
        val pre = start(PreCompleteActivity::class.java, PreCompleteActivity.RIGHT to 4, PreCompleteActivity.TOTAL to 4, PreCompleteActivity.ID to "g6")
        assertEquals("复习", text(pre, R.id.tv_start))
        // Uses settle, not waitUntil, because the check is that the next button stays hidden,
        // which cannot be waited for.
        settle()
        assertEquals(View.GONE, pre.findViewById<View>(R.id.tv_next).visibility)
        pre.findViewById<View>(R.id.tv_start).performClick()
        nextStarted(pre)!!.let {
            assertEquals(DetectionActivity::class.java.name, it.component!!.className)
            // From this screen the start button opens a review, TYPE 2.
            assertEquals(2, it.getIntExtra(DetectionActivity.TYPE, 0))
        }
    }

    @Test
    fun reviewShowsTheWordOnAWrongAnswerAndFilesIt() {
        loggedInUser()
        val a = start(DetectionActivity::class.java, DetectionActivity.ID to "g2", DetectionActivity.TYPE to 2)
        assertEquals("单词复习", text(a, R.id.tv_title))
        assertTrue(waitUntil { a.questionList.size == 4 })
        // Remembers which word is answered wrongly.
        val missed = a.questionList[0].wordId!!
        choose(a, false)
        later(1000)
        // In review, a wrong answer opens the word detail for a result, and the pager stays on
        // question 0 until that result arrives.
        val detail = shadowOf(a).nextStartedActivityForResult
        assertEquals(0, pager(a).currentItem)
        assertEquals(missed, detail.intent.getStringExtra(WordDetailActivity.ID))
        val word = launch(WordDetailActivity::class.java, detail.intent)
        lateinit var next: View
        assertTrue(waitUntil {
            // The detail page's fragment fills in later, so this waits until the current page has
            // a view with the next-question label and keeps it in next.
            word.adapter.getCurrentFragment(word.component.viewPager)?.view?.let { v ->
                arrayListOf<View>().also { v.findViewsWithText(it, "下一题", View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()?.also { next = it }
            } != null
        })
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        assertTrue(word.isFinishing)
        // A cancelled result still moves the pager on to question 1.
        shadowOf(a).receiveResult(detail.intent, Activity.RESULT_CANCELED, null)
        assertEquals(1, pager(a).currentItem)
        repeat(3) { choose(a, true); later(1000) }

        val review = launch(ReviewCompleteActivity::class.java, nextStarted(a)!!)
        assertEquals(listOf("3", "1"), listOf(R.id.tv_right, R.id.tv_wrong).map { text(review, it) })
        assertTrue(waitUntil { review.findViewById<View>(R.id.tv_start).visibility == View.VISIBLE })
        // The server's wrong-word list now holds exactly the missed word.
        assertEquals(listOf(missed), Re.api.getWrongWords().blockingGet().map { it.wordId })
        review.findViewById<View>(R.id.tv_start).performClick()
        // Reviewing g2 leads on to g3's word list.
        assertEquals("g3", nextStarted(review)!!.getStringExtra(WordListActivity.ID))
    }

    /** The wrong-word book's questions, built as WordsActivity builds them. */
    private fun wrongBook() = ArrayList(Re.api.getWrongWords().blockingGet().map { w ->
        val q = w.questionList!![0]
        // Only the first question of each wrong word is used.
        WordQuestion().apply {
            wordId = w.wordId; pronunciationUrl = w.pronunciationUrl; content = q.content
            answer = q.answer; optionA = q.optionA; optionB = q.optionB; optionC = q.optionC
        }
    })

    @Test
    fun wrongBookPostsWhenLeftEarlyAndWhenCleared() {
        loggedInUser()
        // Posting w9 and w10 with state 0 under type 2 puts both into the wrong-word book, as the
        // later checks expect.
        Re.api.detectionComplete(DetectionComplete().apply {
            groupId = "g3"; wordList = listOf(WordStateBean("w9", "0"), WordStateBean("w10", "0"))
        }, 2).blockingGet()
        val a = start(DetectionActivity::class.java, DetectionActivity.QUESTION_LIST to wrongBook(), DetectionActivity.TYPE to 3)
        assertEquals("错词本", text(a, R.id.tv_title))
        val cleared = a.questionList[0].wordId
        choose(a, true)
        later(1000)
        // Leaving after one answer still posts the cleared word, so the server keeps only the
        // other one.
        a.onBackPressed()
        assertTrue(waitUntil { a.isFinishing })
        // Subtracting the single cleared id leaves the other; for example, cleared w9 leaves
        // [w10].
        assertEquals(listOf("w9", "w10") - cleared, Re.api.getWrongWords().blockingGet().map { it.wordId })

        // The second run holds only the remaining word, so one right answer ends the book.
        val b = start(DetectionActivity::class.java, DetectionActivity.QUESTION_LIST to wrongBook(), DetectionActivity.TYPE to 3)
        choose(b, true)
        later(1000)
        val done = launch(WrongCompleteActivity::class.java, nextStarted(b)!!)
        assertTrue(waitUntil { Re.api.getWrongWords().blockingGet().isEmpty() })
        assertEquals("返回首页", text(done, R.id.tv_start))
        done.findViewById<View>(R.id.tv_start).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(done)!!.component!!.className)
        // INDEX is a shared static, so the test resets it to -1 after checking it.
        assertEquals(0, MainActivity.INDEX)
        MainActivity.INDEX = -1
    }

    @Test
    fun unitTestShowsProgressPlaysEnglishWordsAndShares() {
        loggedInUser()
        // Asks the server again until the unit list holds both a 英译汉 and a 汉译英 question.
        val list = generateSequence { Re.api.qrCode("QR-UNIT-1").blockingGet().content!!.questionList!! }
                .first { l -> l.any { it.tag == "英译汉" } && l.any { it.tag == "汉译英" } }
        val a = start(DetectionActivity::class.java, DetectionActivity.QUESTION_LIST to list,
                DetectionActivity.UNIT_NAME to "单元检测", DetectionActivity.TYPE to 4)
        assertEquals("单元检测", text(a, R.id.tv_title))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_progress).visibility)
        val total = list.size
        for (i in 0 until total) {
            // Before question i is answered, the counter reads i of total and the seek bar sits at
            // i.
            assertEquals(listOf("$i", "/$total"), listOf(text(a, R.id.tv_index), text(a, R.id.tv_total)))
            assertEquals(i, a.findViewById<SeekBar>(R.id.sb_progress).progress)
            // The last player's source is the pronunciation of the latest 英译汉 question up to i, or
            // there is no player when none has come yet.
            val sound = list.take(i + 1).lastOrNull { it.tag == "英译汉" }?.pronunciationUrl
            assertEquals(sound?.let { DataSource.toDataSource(it) }, players.lastOrNull()?.dataSource)
            // Only the first answer is wrong.
            choose(a, i != 0)
            later(1000)
        }
        val unit = launch(UnitCompleteActivity::class.java, nextStarted(a)!!)
        // The percentage is integer-truncated: 10 questions give 90%, and 7 give 600 / 7 = 85%.
        val rate = "${(total - 1) * 100 / total}%"
        assertEquals(listOf("${total - 1}", "$total", rate), listOf(R.id.tv_right, R.id.tv_total, R.id.tv_ret).map { text(unit, it) })
        unit.findViewById<View>(R.id.iv_share).performClick()
        lateinit var share: Intent
        assertTrue(waitUntil { nextStarted(unit)?.also { share = it } != null })
        // The share chooser wraps the real share intent, whose text is a URL; the page at that URL
        // shows the unit name and the rate.
        val url = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(URL(url).readText().let { it.contains("单元检测") && it.contains(rate) })
    }
}
