/*
 * Tests LoginActivity through its visible labels: inputs are found by hint and buttons by text.
 * Phones here use the 137 prefix and a counter of their own, while AppTest's users use 139, so
 * unused numbers never meet registered ones. The tests cover a correct login, input checks and a
 * wrong password, and the forgot-password path for unknown and known phones.
 */
package com.spark.pudmed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.safe.register.RegisterActivity
import com.spark.pudmed.ui.safe.verifyPhone.PhoneVerifyActivity
import com.spark.pudmed.utlis.SpUtil
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The text view (label, button or input by its hint) showing [label]. */
internal fun View.byLabel(label: String): TextView? = when {
    // Matches on text or hint, so an input is still found by its hint after text is typed; the
    // first match in depth-first order wins.
    this is TextView && (text.toString() == label || hint?.toString() == label) -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).byLabel(label) }.firstOrNull()
    else -> null
}

/**
 * Throws if no view carries the label.
 */
internal fun Activity.labelled(label: String) = window.decorView.byLabel(label)!!

private val PHONES = AtomicInteger()

/** A phone number no one has registered. */
internal fun unusedPhone() = String.format("137%08d", PHONES.incrementAndGet())

/**
 * Takes the next started intent, so each one is seen once; returns null when nothing was started.
 */
internal fun Activity.nextStartedName(): String? = shadowOf(this).nextStartedActivity?.component?.className

class LoginTest : AppTest() {
    /** A registered user who is logged out. */
    private fun registered() = loggedInUser().also { SpUtil.isLogin = false; SpUtil.userInfo = UserInfo() }

    private fun login(phone: String, password: String) = launch(LoginActivity::class.java).apply {
        labelled("请输入手机号").text = phone
        labelled("请输入密码").text = password
    }

    @Test
    fun rightPasswordLogsInAndReturnsToMain() {
        val phone = registered()
        val activity = login(phone, "abc123")
        activity.findViewById<View>(R.id.login).performClick()
        assertTrue(waitUntil { SpUtil.isLogin })
        assertEquals(phone, SpUtil.userInfo.phone)
        assertEquals(MainActivity::class.java.name, activity.nextStartedName())
        assertTrue(activity.isFinishing)
        assertEquals(phone, Re.api.getUserInfo().blockingGet().phone)
    }

    @Test
    fun badInputAndWrongPasswordAreRefused() {
        val phone = registered()
        val activity = login("", "")
        val button = activity.findViewById<View>(R.id.login)
        // Cases run in order: an empty phone, a short number, then a valid phone with an empty
        // password. The toast is asserted straight after the click, with no wait.
        for ((p, message) in listOf("" to "手机号不能为空", "1381234" to "请输入正确的手机号", phone to "密码不能为空")) {
            activity.labelled("请输入手机号").text = p
            button.performClick()
            assertEquals(message, toast())
        }
        activity.labelled("请输入密码").text = "abc124"
        button.performClick()
        // A wrong password gets its toast only after the server answers, so it must be waited for.
        assertTrue(waitUntil { toast() == "密码错误" })
        assertFalse(SpUtil.isLogin)
        assertEquals(null, activity.nextStartedName())
    }

    @Test
    fun forgotPasswordChecksPhoneAndMenuRegisters() {
        val activity = login(unusedPhone(), "")
        activity.labelled("忘记密码?").performClick()
        // For an unregistered phone the toast is waited for, and nothing is started.
        assertTrue(waitUntil { toast() == "该手机号还未注册，请先注册" })
        assertEquals(null, activity.nextStartedName())
        val phone = registered()
        activity.labelled("请输入手机号").text = phone
        activity.labelled("忘记密码?").performClick()
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PhoneVerifyActivity::class.java.name, next.component?.className)
        assertEquals(phone, next.getStringExtra(PhoneVerifyActivity.PHONE))
        // The options menu item action_1 opens registration.
        shadowOf(activity).clickMenuItem(R.id.action_1)
        assertEquals(RegisterActivity::class.java.name, activity.nextStartedName())
    }
}
