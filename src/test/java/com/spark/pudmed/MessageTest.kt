/*
 * Tests the message screens against the server's stored messages. The list in MessageActivity
 * loads pages of ten rows plus a footer, marks a row read when it is tapped and deletes one after
 * a long press is confirmed. MessageDetailActivity loads one message, formats its body into an
 * HTML page for a WebView and marks it read on the server. A JPush notification-opened broadcast
 * starts the detail screen for the message id in its extra. serverMessages() reads every page
 * straight from the API, so that the server's state can be checked apart from the UI.
 */
package com.spark.pudmed

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.spark.pudmed.bean.Message
import com.spark.pudmed.net.Re
import com.spark.pudmed.ui.mine.message.MessageActivity
import com.spark.pudmed.ui.mine.message.MessageDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MessageTest : AppTest() {
    /** The server's messages of this user, all pages. */
    private fun serverMessages(): List<Message> = Re.api.getMessages(0).blockingGet().let { first ->
        first.data!! + generateSequence(10) { it + 10 }.takeWhile { it < first.total }.flatMap { Re.api.getMessages(it).blockingGet().data!! }
    }

    /**
     * Pre-order walk of the view tree: each view comes before its children, so first { } finds the
     * outermost match.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun MessageActivity.list() = all(window.decorView).first { it is RecyclerView } as RecyclerView

    /**
     * findViewByPosition returns null for positions that are not laid out yet, which is why the
     * tests wait for a row to appear.
     */
    private fun RecyclerView.row(position: Int): View? = layoutManager!!.findViewByPosition(position)
    @Test
    fun pagedListReadOnTapAndDeleteOnLongPress() {
        loggedInUser()
        val screen = openFromMine(R.id.message, MessageActivity::class.java)
        val list = screen.list()
        val adapter = list.adapter!!
        assertTrue(waitUntil { list.row(0) != null })
        // The first page holds ten messages, and the adapter counts the footer as one more item.
        assertEquals(11, adapter.itemCount) // ten rows and the footer
        val top = list.row(0)!!
        assertEquals("考前冲刺提醒", top.text(R.id.title))
        assertEquals("05月22日09时30分", top.text(R.id.time))
        assertEquals("未读", top.text(R.id.status))
        assertTrue(top.findViewById<TextView>(R.id.status).compoundDrawables[0] != null)

        // the end of the list loads the rest (12 rows and the footer)
        list.scrollToPosition(10)
        // Scrolling to the footer loads the next page: 12 messages plus the footer gives 13.
        // settle() and the repeated check show that no further page is requested.
        assertTrue(waitUntil { adapter.itemCount == 13 })
        settle()
        assertEquals(13, adapter.itemCount)
        list.scrollToPosition(0)
        assertTrue(waitUntil { list.row(0) != null })

        // Clears any intents started earlier, so the next nextStarted call returns the one started
        // by the tap.
        while (nextStarted(screen) != null) Unit
        list.row(0)!!.performClick()
        val detail = nextStarted(screen)!!
        assertEquals(MessageDetailActivity::class.java.name, detail.component?.className)
        assertEquals("m12", detail.getStringExtra(MessageDetailActivity.ID))
        // Tapping a row marks it read in the list; its status text changes and the leading
        // drawable of the status view is removed.
        assertTrue(waitUntil { list.row(0)?.text(R.id.status) == "已读" })
        assertNull(list.row(0)!!.findViewById<TextView>(R.id.status).compoundDrawables[0])

        // long press, cancel keeps it; confirm deletes it on the server
        list.row(1)!!.performLongClick()
        val cancel = ShadowDialog.getLatestDialog()
        assertTrue(texts(cancel.window!!.decorView).contains("确定要删除此消息吗？"))
        clickButton(cancel, "取消")
        // serverMessages reads pages at offsets 0, 10, 20 and so on while the offset is below
        // total, so with total 12 it fetches offsets 0 and 10. Cancelling leaves all 12 messages.
        assertEquals(12, serverMessages().size)
        list.row(1)!!.performLongClick()
        clickButton(ShadowDialog.getLatestDialog(), "确定")
        // Confirming deletes m11 on the server; the list then shifts, and the next message moves
        // to row 1.
        assertTrue(waitUntil { serverMessages().none { it.id == "m11" } })
        assertEquals(11, serverMessages().size)
        assertTrue(waitUntil { list.row(1)?.text(R.id.title) == "假期学习计划" })
    }

    /**
     * Unlike findViewsWithText, this needs the TextView's text to equal the label exactly, and it
     * clicks the first such view.
     */
    private fun clickButton(dialog: android.app.Dialog, label: String) =
            all(dialog.window!!.decorView).first { it is TextView && it.text == label }.performClick()

    @Test
    fun detailShowsTitleDateAndFormattedBodyAndMarksRead() {
        loggedInUser()
        val screen = launch(MessageDetailActivity::class.java, Intent().putExtra(MessageDetailActivity.ID, "m3"))
        assertTrue(waitUntil { texts(screen.window.decorView).containsAll(listOf("复习提醒", "2024-05-13")) })
        // Opening the detail marks the message read on the server (isRead becomes 1).
        assertEquals(1, serverMessages().first { it.id == "m3" }.isRead)
        val web = all(screen.window.decorView).first { it is WebView } as WebView
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        // The WebView must receive exactly the activity's format() output for the raw content from
        // the API.
        assertEquals(screen.format(Re.api.messageDetail("m3").blockingGet().content), html)
        assertTrue(html.startsWith("<!doctype html>") && html.contains("<body>\n<p>复习提醒。</p>"))
    }

    @Test
    fun notificationOpenedOpensTheMessageOthersOpenNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Sends a broadcast limited to the app's package, with the package name as its category
        // and an optional JSON extra. It returns the next started activity, or null when the
        // receiver opened nothing.
        fun send(action: String, extra: String?): Intent? {
            app.sendBroadcast(Intent(action).setPackage(app.packageName).addCategory(app.packageName)
                    .apply { extra?.let { putExtra("cn.jpush.android.EXTRA", it) } })
            settle(100)
            return shadowOf(app).nextStartedActivity
        }
        val opened = send("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"msgid\":\"m5\"}")!!
        assertEquals(MessageDetailActivity::class.java.name, opened.component?.className)
        assertEquals("m5", opened.getStringExtra(MessageDetailActivity.ID))
        // The receiver starts the activity from a non-activity context, which Android only allows
        // with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Nothing opens for a received (not opened) notification, a JSON without msgid, an extra
        // that is not JSON, or no extra at all.
        assertNull(send("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"msgid\":\"m5\"}"))
        assertNull(send("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"id\":\"m5\"}"))
        assertNull(send("cn.jpush.android.intent.NOTIFICATION_OPENED", "not json"))
        assertNull(send("cn.jpush.android.intent.NOTIFICATION_OPENED", null))
    }
}
