package com.spark.pudmed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.spark.pudmed.bean.LoginRequest
import com.spark.pudmed.bean.Registered
import com.spark.pudmed.bean.ResultSMS
import com.spark.pudmed.net.Re
import com.spark.pudmed.server.StubServer
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.SpUtil
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Every test runs the app against the stand-in server, started once in-process on a free port.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server get() = SERVER

    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun pointAppAtServer() {
        System.setProperty("pudmed.server", SERVER.url.removeSuffix("v1/"))
    }

    @After
    fun closeScreens() = controllers.forEach { it.pause().stop().destroy() }

    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
            Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    /** The user leaves [activity] for another screen and comes back to it. */
    fun comeBack(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop().restart().start().resume()
    }

    /** Lets the server answer and the main looper run what it posted, until [done] or 5 s. */
    fun waitUntil(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            // a poll may fail while the app's own identical request is in flight
            if (runCatching(done).getOrDefault(false)) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Runs pending work for a while when nothing can be waited for. */
    fun settle(ms: Long = 400) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Opens a row of the mine tab from MainActivity, as a user taps it, and launches the screen it starts. */
    fun <A : Activity> openFromMine(row: Int, cls: Class<A>): A {
        val main = launch(com.spark.pudmed.ui.MainActivity::class.java)
        main.findViewById<View>(R.id.rb_mine).performClick()
        settle(100)
        main.findViewById<View>(row).performClick()
        return launch(cls, generateSequence { nextStarted(main) }.first { it.component?.className == cls.name })
    }

    /** Registers a new phone on the server and stores its session as LoginPresenter does. */
    fun loggedInUser(password: String = "abc123"): String {
        val phone = String.format("139%08d", USERS.incrementAndGet())
        val api = Re.api
        api.getSms(ResultSMS(phone, 1)).blockingGet()
        api.register(Registered(phone, MD5Util.encrypt(password), SERVER.smsCode(phone, 1)!!)).blockingGet()
        SpUtil.user = api.login(LoginRequest(phone, MD5Util.encrypt(password))).blockingGet()
        SpUtil.userInfo = api.getUserInfo().blockingGet()
        SpUtil.isLogin = true
        return phone
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Whether the server takes this phone and password now. */
    fun loginWorks(phone: String, password: String) =
            Re.api.login(LoginRequest(phone, MD5Util.encrypt(password))).map { true }.onErrorReturnItem(false).blockingGet()

    /** Lets [ms] of the app's clock pass on the main looper. */
    fun later(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms))

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun texts(view: View): List<String> = when {
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Taps the list's row at [position] as a finger does: the list's item-touch listeners see the down and the up. */
    fun tapRow(list: android.support.v7.widget.RecyclerView, position: Int) {
        val row = list.layoutManager!!.findViewByPosition(position)!!
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    companion object {
        val SERVER by lazy { StubServer().apply { start() } }
        private val USERS = AtomicInteger()
    }
}

/** The view and all views under it. */
fun allViews(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
