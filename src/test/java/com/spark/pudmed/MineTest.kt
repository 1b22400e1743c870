/*
 * Tests the mine tab of MainActivity. For a logged-in user it shows the nickname with a masked
 * phone, an unread badge and a round avatar. For a logged-out user every account row leads to
 * LoginActivity, while the play and push switches still work and are stored. mineTab() clicks the
 * tab on a given or newly launched activity. The user's profile is changed through the API and
 * copied into SpUtil before the screen is built, so that the fragment reads the updated data.
 */
package com.spark.pudmed

import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.MainActivity
import com.spark.pudmed.ui.mine.MineFragment
import com.spark.pudmed.ui.safe.SafeActivity
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MineTest : AppTest() {
    /**
     * The default launches a fresh activity. A test that needs to drive the lifecycle passes the
     * activity of its own controller instead.
     */
    private fun mineTab(main: MainActivity = launch(MainActivity::class.java)) = main.also {
        it.findViewById<View>(R.id.rb_mine).performClick()
        settle(100)
    }

    private fun MainActivity.mine() = fragmentManager.fragments.first { it is MineFragment }

    /**
     * The header text is either the logged-out label or the nickname and masked phone joined by a
     * newline.
     */
    private fun MainActivity.nickname() = texts(mine().view!!).first { it == "未登录" || '\n' in it }

    @Test
    fun loggedInShowsUserBadgeAndAvatar() {
        val phone = loggedInUser()
        // Strips the API version path from the server URL to get the root that static files are
        // served from.
        val root = SERVER.url.removeSuffix("v1/")
        Re.api.modifyInfo(UserInfo(nickname = "小明", headerImg = "${root}files/img/msg.png")).blockingGet()
        SpUtil.userInfo = Re.api.getUserInfo().blockingGet()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = mineTab(screen.get())
        // The phone is masked to its first three and last two digits with six asterisks between:
        // 12345678901 becomes "123******01".
        assertEquals("小明\n${phone.take(3)}******${phone.takeLast(2)}", activity.nickname())
        val badge = activity.findViewById<View>(R.id.message)
        // A selected message row shows that there are unread messages.
        assertTrue(waitUntil { badge.isSelected })
        val avatar = (activity.findViewById<View>(R.id.my) as ViewGroup).getChildAt(0) as ImageView
        assertTrue(waitUntil { avatar.drawable is RoundedBitmapDrawable })

        activity.findViewById<View>(R.id.safe).performClick()
        assertEquals(SafeActivity::class.java.name, nextStarted(activity)?.component?.className)

        // all messages read: the badge clears when the user comes back
        listOf(0, 10).flatMap { Re.api.getMessages(it).blockingGet().data!! }.forEach { Re.api.messageDetail(it.id!!).blockingGet() }
        screen.pause().resume()
        assertTrue(waitUntil { !badge.isSelected })
        screen.pause().stop().destroy()
    }

    @Test
    fun loggedOutRowsOpenLoginAndSwitchesAreStored() {
        val activity = mineTab()
        assertEquals("未登录", activity.nickname())
        // While logged out, each of these five rows opens LoginActivity instead of its own screen.
        for (id in listOf(R.id.my, R.id.new_words, R.id.message, R.id.safe, R.id.progress)) {
            activity.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, nextStarted(activity)?.component?.className)
        }
        val play = activity.findViewById<ViewGroup>(R.id.play)
        play.performClick()
        assertFalse(SpUtil.isPlay)
        // One click turns isPlay off, and the switch image's scale type changes with it.
        assertEquals(ImageView.ScaleType.FIT_START, (play.getChildAt(1) as ImageView).scaleType)
        val push = activity.findViewById<View>(R.id.push)
        push.performClick()
        assertFalse(SpUtil.isPush)
        // The push switch both stores isPush and stops or resumes JPush itself; two clicks return
        // it to on.
        assertTrue(JPushInterface.isPushStopped(activity))
        push.performClick()
        assertTrue(SpUtil.isPush)
        assertFalse(JPushInterface.isPushStopped(activity))
        // Drains every remaining started intent to show that neither switch opened the login
        // screen.
        assertTrue(generateSequence { nextStarted(activity) }.none { it.component?.className == LoginActivity::class.java.name })
    }
}
