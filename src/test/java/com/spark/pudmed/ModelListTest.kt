/*
 * Tests ModelListActivity, which shows a book's units as pages. The parts of the current unit
 * appear as tabs, and a dialog opened from the title switches units. Each page lists groups with a
 * status text, and a tap opens WordListActivity or WordDetailActivity depending on that status.
 * study() records progress on the server through detectionComplete, and pausing then resuming the
 * activity makes it reload. The page, rows and tabs helpers read the current pager item's list,
 * each row's texts and the tab labels. These helpers are what the asserts compare.
 */
package com.spark.pudmed

import android.app.AlertDialog
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.backWord.modelList.ModelListActivity
import com.spark.pudmed.ui.backWord.modelList.ModelListFragment
import com.spark.pudmed.ui.backWord.wordList.WordListActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class ModelListTest : AppTest() {
    private fun intent(id: String, name: String) = Intent(RuntimeEnvironment.getApplication(), ModelListActivity::class.java)
            .putExtra(ModelListActivity.ID, id).putExtra(ModelListActivity.NAME, name)

    /**
     * Asks the pager's adapter for the item at the current position and returns its component's
     * rv. The result is null when the adapter is not set yet or the item is not a
     * ModelListFragment.
     */
    private fun page(a: ModelListActivity): RecyclerView? {
        val pager = a.findViewById<ViewPager>(R.id.vp_model_list)
        return (pager.adapter?.instantiateItem(pager, pager.currentItem) as? ModelListFragment)?.component?.rv
    }

    /**
     * Each row becomes the list of its texts, such as the group name and a status that is empty
     * before any study.
     */
    private fun rows(a: ModelListActivity) = page(a)?.let { rv -> (0 until rv.childCount).map { texts(rv.getChildAt(it)) } }

    private fun tabs(a: ModelListActivity) = a.findViewById<TabLayout>(R.id.tl_model_list)
            .let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun title(a: ModelListActivity) = a.findViewById<TextView>(R.id.tv_title).text.toString()

    /** Opens the unit picker from the title, as a user taps it, and taps the second of the two units. */
    private fun pickSecondUnit(a: ModelListActivity): AlertDialog {
        a.findViewById<View>(R.id.tv_title).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val units = allViews(dialog.window!!.decorView).filterIsInstance<RecyclerView>().single()
        // Waits until both units are laid out in the dialog's list before tapping the second one.
        assertTrue(waitUntil { units.childCount == 2 })
        tapRow(units, 1)
        return dialog
    }

    private fun study(group: String, vararg words: String) = Re.api.detectionComplete(DetectionComplete().apply {
        groupId = group
        // Every listed word is reported with state "1" for the given group.
        wordList = words.map { WordStateBean(it, "1") }
    }, 1).blockingGet()

    @Test
    fun unitsAsPagesPickerAndRowsOpenByStatus() {
        loggedInUser()
        val home = launch(MainActivity::class.java)
        assertTrue(waitUntil { home.findViewById<TextView>(R.id.tv_book_name).text.toString() == "考研英语核心词汇" })
        home.findViewById<View>(R.id.tv_start).performClick()
        // The activity is built from the intent that the home screen's start button fired, so it
        // gets the home screen's extras.
        val controller = Robolectric.buildActivity(ModelListActivity::class.java, nextStarted(home)).setup()
        val list = controller.get()
        assertTrue(waitUntil { rows(list)?.size == 2 })
        assertEquals("Unit 1", title(list))
        assertEquals(listOf("Part A", "Part B"), tabs(list))
        assertEquals(listOf(listOf("第1组", ""), listOf("第2组", "")), rows(list))

        tapRow(page(list)!!, 0)
        val words = nextStarted(list)!!
        assertEquals(WordListActivity::class.java.name, words.component!!.className)
        assertEquals("g1", words.getStringExtra(WordListActivity.ID))
        assertEquals("第1组", words.getStringExtra(WordListActivity.NAME))
        // An unstudied group opens WordListActivity with the group's id, name and a media URL.
        assertTrue(words.getStringExtra(WordListActivity.URL)!!.endsWith("media/clip.mp4"))

        // Back from studying: the page shows the new status and the row now opens the group's words.
        study("g1", "w1")
        controller.pause().resume()
        assertTrue(waitUntil { rows(list)!![0] == listOf("第1组", "进行中") })
        tapRow(page(list)!!, 0)
        val detail = nextStarted(list)!!
        assertEquals(WordDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("g1", detail.getStringExtra(WordDetailActivity.ID))
        // Once a group is in progress, tapping it opens WordDetailActivity for that group with
        // IS_ONE set to false.
        assertEquals(false, detail.getBooleanExtra(WordDetailActivity.IS_ONE, true))

        val dialog = pickSecondUnit(list)
        // Picking the other unit replaces the title, rows and tabs and closes the dialog.
        assertTrue(waitUntil { title(list) == "Unit 2" && rows(list) == listOf(listOf("第1组", "")) })
        assertEquals(listOf("Part A"), tabs(list))
        assertTrue(!dialog.isShowing)
        controller.pause().stop().destroy()
    }

    @Test
    fun unitWithoutPartsOpensEmptyAndPickerStillSwitches() {
        loggedInUser()
        // A unit with no parts has no tabs, yet the picker still switches to a unit that has them.
        val list = launch(ModelListActivity::class.java, intent("b3", "考研英语新增词汇"))
        assertTrue(waitUntil { title(list) == "Unit 1" })
        assertEquals(emptyList<String>(), tabs(list))
        pickSecondUnit(list)
        assertTrue(waitUntil { title(list) == "Unit 2" })
        assertEquals(listOf("Part A"), tabs(list))
    }

    @Test
    fun bookWithoutUnitsIsOnePageThatRefreshesOnReturn() {
        loggedInUser()
        val controller = Robolectric.buildActivity(ModelListActivity::class.java, intent("b2", "考研英语高频词汇")).setup()
        val list = controller.get()
        assertTrue(waitUntil { rows(list)?.size == 2 })
        assertEquals("考研英语高频词汇", title(list))
        // A book with no units is a single page: the title is the book name, and the tab bar is
        // hidden while it holds one tab with that name.
        assertEquals(View.GONE, list.findViewById<View>(R.id.tl_model_list).visibility)
        assertEquals(listOf("考研英语高频词汇"), tabs(list))
        study("g5", "w17", "w18", "w19", "w20")
        study("g6", "w21")
        controller.pause().resume()
        // Four studied words in g5 give 已完成 and one word in g6 gives 进行中, both shown after the
        // resume.
        assertTrue(waitUntil { rows(list) == listOf(listOf("高频第1组", "已完成"), listOf("高频第2组", "进行中")) })
        // The in-progress row opens the detail screen, while the completed row opens the word
        // list.
        tapRow(page(list)!!, 1)
        assertEquals(WordDetailActivity::class.java.name, nextStarted(list)!!.component!!.className)
        tapRow(page(list)!!, 0)
        assertEquals(WordListActivity::class.java.name, nextStarted(list)!!.component!!.className)
        controller.pause().stop().destroy()
    }

    @Test
    fun unknownBookShowsServerMessageAndSurvivesReturn() {
        val controller = Robolectric.buildActivity(ModelListActivity::class.java, intent("b9", "无")).setup()
        // With an unknown book id, the server's error text is shown as a toast, and the full
        // lifecycle afterwards must not crash.
        assertTrue(waitUntil { toast() == "glossary not found" })
        controller.pause().resume().pause().stop().destroy()
    }
}
