/*
 * Checks MainActivity's home tab against the in-process server. It covers the book name, countdown
 * and word counts before login, and how a logged-in user's counts change after study is posted. It
 * also covers how home looks once the exam year has passed.
 */
package com.spark.pudmed

import android.view.View
import android.widget.TextView
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the three counter texts in a fixed order.
     */
    private fun MainActivity.counts() = listOf(R.id.tv_num_done, R.id.tv_num_learning, R.id.tv_num_memory).map { text(it) }

    @Test
    fun homeShowsFirstBookAndZeroCountsBeforeLogin() {
        val activity = launch(MainActivity::class.java)
        val countDown = Re.api.countDown().blockingGet()
        assertTrue(waitUntil { activity.text(R.id.tv_book_name) == "考研英语核心词汇" && activity.text(R.id.tv_last_day) == countDown.lastDays.toString() })
        // Nothing is studied yet, so all 16 words of the first book sit in the middle counter.
        assertEquals(listOf("0", "16", "0"), activity.counts())
        assertEquals("天", activity.text(R.id.tv_tian))
        assertEquals(countDown.excitation, activity.text(R.id.tv_home_encourage))
    }

    @Test
    fun loggedInUsersCountsFollowStudyWhenHomeResumes() {
        loggedInUser()
        val activity = launch(MainActivity::class.java)
        assertTrue(waitUntil { activity.text(R.id.tv_book_name) == "考研英语核心词汇" })
        assertEquals(listOf("0", "16", "0"), activity.counts())

        // Posts the given g1 words with state 1 under the given detection type.
        fun post(type: Int, vararg ids: String) = Re.api.detectionComplete(DetectionComplete().apply {
            groupId = "g1"; wordList = ids.map { WordStateBean(it, "1") }
        }, type).blockingGet()
        post(1, "w1", "w2", "w3")
        post(2, "w1")
        // The test expects home to read the counts again only on resume, so the posts show only
        // after comeBack.
        comeBack(activity)
        assertTrue(waitUntil { activity.counts() == listOf("1", "13", "3") })
    }

    @Test
    fun pastExamYearShowsExamOver() {
        loggedInUser()
        // Setting an exam year that has already passed makes the server's day count negative.
        Re.api.modifyInfo(UserInfo(pubmedYear = "2020")).blockingGet()
        assertTrue(Re.api.countDown().blockingGet().lastDays < 0)
        val activity = launch(MainActivity::class.java)
        assertTrue(waitUntil { activity.text(R.id.tv_tian) == "考研已结束" })
        // With a negative count, the day number is blank and the count label hidden.
        assertEquals("", activity.text(R.id.tv_last_day))
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tv_count).visibility)
    }
}
