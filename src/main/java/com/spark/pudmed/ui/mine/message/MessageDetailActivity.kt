/*
 * Shows one message in full. The layout comes from MessageDetailComponent, and MessagePresenter
 * fetches the message by the id passed in the intent extra. The callback fills the title, a
 * date-only time and a WebView. Before loading, format wraps the message body in a complete HTML
 * page. configView and initData read the component's views, so setContentView must have built them
 * first.
 */
package com.spark.pudmed.ui.mine.message

import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.textResource

class MessageDetailActivity(override val layoutResId: Int = 0) : LifeActivity<MessagePresenter>() {
    companion object {
        const val ID = "id"
    }

    /**
     * Created on first use; the activity itself is passed as the presenter's OnProgress.
     */
    override val presenter: MessagePresenter by lazy { MessagePresenter(this) }

    private val component = MessageDetailComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.textResource = R.string.title_activity_message_detail
    }

    /**
     * Null when the extra is absent; loadMessageDetail then sends no request and this screen stays
     * empty.
     */
    private val id: String? by lazy { intent.getStringExtra(ID) }

    override fun initData() {
        presenter.loadMessageDetail(id) {
            component.title.text = it.title
            // Show only the date part (text before the first space)
            component.time.text = it.createDate?.substring(0, it.createDate?.indexOf(" ") ?: 0)
            component.webView.loadDataWithBaseURL(null, format(it.content), "text/html", "UTF-8", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Turns an HTML fragment into a full page: the viewport locks the scale to the device width
     * with zoom off, and the style caps images at the page width so they never scroll sideways.
     */
    fun format(data: String?): String {
        val buff = StringBuilder()
        buff.append("<!doctype html>\n")
        buff.append("<html>\n")
        buff.append("<head>\n")
        buff.append("<meta charset=\"utf-8\">\n")
        buff.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />\n")
        buff.append("<style>\n")
        buff.append("*{margin:5; padding:5;}\n")
        buff.append("img {\n" +
                "            max-width: 100% !important;\n")
        buff.append("</style>\n")
        buff.append("</head>\n")
        buff.append("\n")
        buff.append("<body>\n")
        buff.append(data)
        buff.append("</body>\n")
        buff.append("</html>")
        return buff.toString()
    }
}
