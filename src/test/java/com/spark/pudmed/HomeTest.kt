package com.spark.pudmed

import android.widget.TextView
import com.spark.pudmed.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun homeShowsFirstBookAndZeroCounts() {
        val activity = launch(MainActivity::class.java)
        val name = activity.findViewById<TextView>(R.id.tv_book_name)
        assertTrue(waitUntil { name.text.isNotBlank() })
        assertEquals("考研英语核心词汇", name.text.toString())
        assertEquals("0", activity.findViewById<TextView>(R.id.tv_num_done).text.toString())
    }

    @Test
    fun loggedInUserSeesOwnProgress() {
        loggedInUser()
        val activity = launch(MainActivity::class.java)
        val name = activity.findViewById<TextView>(R.id.tv_book_name)
        assertTrue(waitUntil { name.text.isNotBlank() })
        assertEquals("16", activity.findViewById<TextView>(R.id.tv_num_learning).text.toString())
    }
}
