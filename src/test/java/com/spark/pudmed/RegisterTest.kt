/*
 * Drives the registration screen against the test server with RxJava's computation scheduler
 * replaced by a TestScheduler. Because of that swap, the code-resend countdown and the dialog
 * countdown after registering only move when tick is called. One test registers a fresh phone and
 * follows the dialog to login. The other checks that a registered phone gets no SMS code and that
 * each form check refuses in turn.
 */
package com.spark.pudmed

import com.spark.pudmed.bean.LoginRequest
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.safe.register.RegisterActivity
import com.spark.pudmed.utlis.MD5Util
import com.spark.pudmed.utlis.SpUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RegisterTest : AppTest() {
    /** The countdowns' interval timers run on this clock. */
    private val clock = TestScheduler()

    @Before
    fun useClock() = RxJavaPlugins.setComputationSchedulerHandler { clock }

    @After
    fun dropClock() = RxJavaPlugins.setComputationSchedulerHandler(null)

    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        // Advancing the clock fires the due timer actions; settle then lets the main-thread work
        // they caused run before any view is read.
        settle(60)
    }

    private fun register(phone: String) = launch(RegisterActivity::class.java).apply { labelled("请输入手机号").text = phone }

    @Test
    fun codeCountdownRegisterAndDialogToLogin() {
        val phone = unusedPhone()
        val activity = register(phone)
        val get = activity.labelled("点击获取")
        get.performClick()
        // tick(0) shows the countdown's start without moving time; after 60 seconds the button is
        // back to its caption and enabled.
        tick(0)
        assertEquals("60秒后重新获取", get.text.toString())
        assertFalse(get.isEnabled)
        assertTrue(waitUntil { toast() == "验证码已发送！" })
        tick(60)
        assertEquals("点击获取", get.text.toString())
        assertTrue(get.isEnabled)

        activity.labelled("请输入验证码").text = server.smsCode(phone, 1)
        activity.labelled("请输入密码").text = "abc123"
        activity.labelled("立即注册").performClick()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog counts from 3 to 0 over three ticked seconds, then is dismissed and has
        // started LoginActivity without logging the new user in.
        tick(0)
        assertTrue("3S后自动跳转到登录页面" in texts(dialog.window!!.decorView))
        tick(3)
        assertTrue("0S后自动跳转到登录页面" in texts(dialog.window!!.decorView))
        assertFalse(dialog.isShowing)
        assertEquals(LoginActivity::class.java.name, activity.nextStartedName())
        assertFalse(SpUtil.isLogin)
        assertTrue(Re.api.login(LoginRequest(phone, MD5Util.encrypt("abc123"))).blockingGet().token!!.isNotEmpty())
    }

    @Test
    fun registeredPhoneGetsNoCodeAndChecksRefuse() {
        val taken = loggedInUser()
        val activity = register(taken)
        val get = activity.labelled("点击获取")
        get.performClick()
        assertTrue(waitUntil { toast() == "该手机号已被注册，请直接登录，如忘记密码请点击忘记密码找回" })
        assertNull(server.smsCode(taken, 1))
        assertEquals("点击获取", get.text.toString())
        assertTrue(get.isEnabled)

        val phone = unusedPhone()
        activity.labelled("请输入手机号").text = phone
        val submit = activity.labelled("立即注册")
        // Submitted in order: empty code, empty password, five-character password, then a
        // well-formed but wrong code, each with its own toast.
        for ((code, password, message) in listOf(Triple("", "abc123", "验证码不能为空"), Triple("123456", "", "密码不能为空"),
                Triple("123456", "abc12", "请输入6-18位密码"), Triple("123456", "abc123", "验证码错误"))) {
            activity.labelled("请输入验证码").text = code
            activity.labelled("请输入密码").text = password
            submit.performClick()
            assertTrue(message, waitUntil { toast() == message })
        }
        assertNull(ShadowDialog.getLatestDialog())
        // The map turns any success into false, so this holds only when isUserExist errors for the
        // phone after the refused submits.
        assertTrue(Re.api.isUserExist(phone).map { false }.onErrorReturnItem(true).blockingGet())
    }
}
