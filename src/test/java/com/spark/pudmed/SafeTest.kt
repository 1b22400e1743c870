/*
 * Tests the account safety screens against the test server: the safe screen's masked phone, its
 * rows and logout, then changing the phone number and the password. Both changes end in
 * loggedOutLocally. After that, logins with the new and old credentials are tried directly against
 * the server.
 */
package com.spark.pudmed

import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.spark.pudmed.ui.safe.SafeActivity
import com.spark.pudmed.ui.safe.changePwd.ChangePwdActivity
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.safe.retrieve.MissPwdActivity
import com.spark.pudmed.utlis.SpUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SafeTest : AppTest() {
    /**
     * Call only after the submit that succeeds; waiting for the toast lets the asynchronous change
     * finish before local state is read.
     */
    private fun loggedOutLocally(activity: android.app.Activity) {
        assertTrue(waitUntil { toast() == "修改成功！请重新登录" })
        assertFalse(SpUtil.isLogin)
        assertNull(SpUtil.userInfo.phone)
        assertEquals(LoginActivity::class.java.name, activity.nextStartedName())
    }

    @Test
    fun showsMaskedPhoneOpensRowsAndLogsOut() {
        val phone = loggedInUser()
        val session = SpUtil.user
        val activity = launch(SafeActivity::class.java)
        // Three leading and two trailing digits with six stars between, e.g. 13812345678 is shown
        // as 138******78.
        assertTrue("${phone.take(3)}******${phone.takeLast(2)}" in texts(activity.window.decorView))
        (activity.labelled("手机号").parent as View).performClick()
        assertEquals(MissPwdActivity::class.java.name, activity.nextStartedName())
        activity.labelled("修改登录密码").performClick()
        assertEquals(ChangePwdActivity::class.java.name, activity.nextStartedName())

        // the request waits on a held IO scheduler: the session must still be there when it is sent
        val io = TestScheduler()
        // The IO hook is reset right after the click so only the logout request is held.
        // triggerActions then sends it, while session still holds the id and token from before
        // logout.
        RxJavaPlugins.setIoSchedulerHandler { io }
        activity.labelled("退出登录").performClick()
        RxJavaPlugins.setIoSchedulerHandler(null)
        io.triggerActions()
        // the server ends the token the app held
        val header = Gson().toJson(mapOf("userId" to session.id, "token" to session.token))
        // The Authorization header is the JSON of that old userId and token, and the server is
        // polled until it answers 401 for them.
        assertTrue(waitUntil {
            (URL(server.url + "users/info").openConnection() as HttpURLConnection)
                    .apply { setRequestProperty("Authorization", header) }.responseCode == 401
        })
        assertFalse(SpUtil.isLogin)
        assertEquals("", SpUtil.user.token)
        assertTrue(waitUntil { activity.isFinishing })
        // With no user logged in, a freshly launched SafeActivity finishes at once.
        assertTrue(launch(SafeActivity::class.java).isFinishing)
    }

    @Test
    fun changePhoneNeedsFreeNumberAndItsCode() {
        // Two users are created; taken is the first one's phone, and the second stays logged in as
        // the account whose number is changed.
        val taken = loggedInUser()
        val phone = loggedInUser()
        val activity = launch(MissPwdActivity::class.java)
        activity.labelled("请输入手机号").text = taken
        activity.labelled("点击获取").performClick()
        assertTrue(waitUntil { toast() == "该号码已注册" })
        assertNull(server.smsCode(taken, 3))

        val fresh = unusedPhone()
        activity.labelled("请输入手机号").text = fresh
        activity.labelled("点击获取").performClick()
        assertTrue(waitUntil { toast() == "验证码已发送！" })
        activity.labelled("确认修改").performClick()
        assertEquals("验证码不能为空", toast())
        activity.labelled("请输入验证码").text = server.smsCode(fresh, 3)
        activity.labelled("确认修改").performClick()
        loggedOutLocally(activity)
        assertTrue(loginWorks(fresh, "abc123"))
        assertFalse(loginWorks(phone, "abc123"))
    }

    @Test
    fun changePasswordNeedsOldOneAndTwoEqualNewOnes() {
        val phone = loggedInUser()
        val activity = launch(ChangePwdActivity::class.java)
        val old = activity.findViewById<EditText>(R.id.password)
        val new = activity.findViewById<EditText>(R.id.pwd)
        val again = activity.findViewById<EditText>(R.id.new_pwd)
        val submit = activity.findViewById<View>(R.id.submit)
        // Each row is old password, new, repeat and expected toast: empty old, too short new,
        // mismatched repeat, wrong old; none logs out.
        for ((o, n, a, message) in listOf(listOf("", "newpass1", "newpass1", "密码不能为空"), listOf("abc123", "new", "new", "请输入6-18位密码"),
                listOf("abc123", "newpass1", "newpass2", "两次密码不匹配"), listOf("abc124", "newpass1", "newpass1", "原密码错误"))) {
            old.setText(o)
            new.setText(n)
            again.setText(a)
            submit.performClick()
            assertTrue(message, waitUntil { toast() == message })
        }
        assertTrue(SpUtil.isLogin)
        old.setText("abc123")
        submit.performClick()
        loggedOutLocally(activity)
        assertTrue(loginWorks(phone, "newpass1"))
    }
}
