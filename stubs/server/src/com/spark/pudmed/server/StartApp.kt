package com.spark.pudmed.server

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.spark.pudmed.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start here (README): the stand-in server, then MainActivity with App under
 * Robolectric, the app's host, pointed at it by the pudmed.server setting; prints the texts the
 * first screen shows. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer().apply { start() }
        System.setProperty("pudmed.server", server.url.removeSuffix("v1/"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(40) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        println("==== ${activity.javaClass.simpleName} ====")
        texts(activity.window.decorView).forEach { println(it) }
        server.stop()
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
