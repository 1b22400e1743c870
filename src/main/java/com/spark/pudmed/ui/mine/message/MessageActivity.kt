/*
 * Shows a paged list of messages whose views come from MessageComponent. initData loads the first
 * page into a lazily built MessageAdapter, and the adapter's loadMore callback appends later
 * pages. A tap opens the detail screen, and a confirmed long press deletes the message.
 */
package com.spark.pudmed.ui.mine.message

import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.dialog.AlertDialog
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.setTextResource
import org.jetbrains.anko.startActivity

class MessageActivity(override val layoutResId: Int = 0) : LifeActivity<MessagePresenter>() {
    override val presenter: MessagePresenter by lazy { MessagePresenter(this) }
    private val component = MessageComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.setTextResource(R.string.title_activity_message)
        // Because the adapter is lazy, this first access creates it.
        component.recyclerView.adapter = adapter
    }

    private val adapter by lazy {
        MessageAdapter(
                click = { message ->
                    message.id?.let {
                        // A message with a null id does not open the detail screen.
                        startActivity<MessageDetailActivity>(MessageDetailActivity.ID to it)
                    }
                },
                longClick = { message, position, adapter ->
                    AlertDialog(this, "确定要删除此消息吗？", {
                        // The row leaves the list at once, before the presenter's removal
                        // finishes, and the empty callback ignores the result.
                        adapter.remove(position)
                        presenter.removeMessage(message) {}
                    }).show()
                    true
                },loadMore = { index,adapter->
            presenter.getMessages(index){messages ->
                adapter.addData(messages.data)
                adapter.setTotal(messages.total)
            }
        })
    }

    override fun initData() {
        presenter.getMessages {
            adapter.setTotal(it.total)
            // setData replaces the list with the first page, while loadMore appends pages through
            // addData.
            adapter.setData(it.data)
        }
    }
}
