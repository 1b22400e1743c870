/*
 * Tests the phone-verification and password-reset screens against a test server that records the
 * SMS codes it sends. PhoneVerifyActivity shows the masked phone, requests a code and rejects a
 * wrong one. When the user is logged out, the right code leads to ResetPwdActivity; when logged
 * in, it leads to MissPwdActivity, and the two cases use different code types. ResetPwdActivity
 * checks the two entries before submitting, and it then points to the login screen, where only the
 * new password works.
 */
package com.spark.pudmed

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.ui.safe.resetPwd.ResetPwdActivity
import com.spark.pudmed.ui.safe.retrieve.MissPwdActivity
import com.spark.pudmed.ui.safe.verifyPhone.PhoneVerifyActivity
import com.spark.pudmed.utlis.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PasswordTest : AppTest() {
    /**
     * The number to verify is passed in the "phone" extra.
     */
    private fun verify(phone: String) = launch(PhoneVerifyActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PhoneVerifyActivity::class.java).putExtra("phone", phone))

    @Test
    fun verifyPhoneThenResetPasswordAndLogInAgain() {
        // A registered user is created, and then the session is cleared so that verification runs
        // as for a logged-out user.
        val phone = loggedInUser().also { SpUtil.isLogin = false; SpUtil.userInfo = UserInfo() }
        val activity = verify(phone)
        assertTrue("为了您的账号和安全，需要验证您的手机号\n${phone.take(3)}******${phone.takeLast(2)}" in texts(activity.window.decorView))
        activity.labelled("点击获取").performClick()
        assertTrue(waitUntil { toast() == "验证码已发送！" })
        // When logged out, the code is recorded under type 2.
        val code = server.smsCode(phone, 2)!!
        // The wrong code is chosen to differ from the real one: 000000 unless that is the real
        // code, then 000001.
        activity.labelled("输入验证码").text = if (code == "000000") "000001" else "000000"
        activity.labelled("下一步").performClick()
        assertTrue(waitUntil { toast() == "验证码错误" })
        activity.labelled("输入验证码").text = code
        activity.labelled("下一步").performClick()
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ResetPwdActivity::class.java.name, next.component?.className)
        // Success starts the reset screen and finishes the verify screen.
        assertTrue(activity.isFinishing)

        val reset = launch(ResetPwdActivity::class.java, next)
        val password = reset.findViewById<EditText>(R.id.password)
        val again = reset.findViewById<EditText>(R.id.pwd)
        val submit = reset.findViewById<View>(R.id.submit)
        // Each case shows its own toast: empty input, three characters (below the 6 to 18 range),
        // and two entries that differ.
        for ((first, second, message) in listOf(Triple("", "", "密码不能为空"), Triple("abc", "abc", "请输入6-18位密码"),
                Triple("newpass1", "newpass2", "两次密码不匹配"))) {
            password.setText(first)
            again.setText(second)
            submit.performClick()
            assertEquals(message, toast())
        }
        // The first field still holds newpass1 from the last case, so only the second field is set
        // to match it.
        again.setText("newpass1")
        submit.performClick()
        assertTrue(waitUntil { toast() == "修改成功！请重新登录" })
        assertEquals(LoginActivity::class.java.name, reset.nextStartedName())
        assertTrue(loginWorks(phone, "newpass1"))
        // After the reset, the new password logs in and abc123 is rejected.
        assertFalse(loginWorks(phone, "abc123"))
    }

    @Test
    fun loggedInVerifyUsesType3AndGoesToChangePhone() {
        val phone = loggedInUser()
        val activity = verify(phone)
        activity.labelled("点击获取").performClick()
        assertTrue(waitUntil { toast() == "验证码已发送！" })
        // A logged-in user gets a type 3 code and no type 2 code; the correct code then leads to
        // MissPwdActivity.
        assertNull(server.smsCode(phone, 2))
        activity.labelled("输入验证码").text = server.smsCode(phone, 3)
        activity.labelled("下一步").performClick()
        assertTrue(waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(MissPwdActivity::class.java.name, activity.nextStartedName())
    }
}
