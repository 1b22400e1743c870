/*
 * Binds each Message into a rounded card row built with Anko: a title, an intro of up to three
 * lines, a divider, and a bottom row with the date and a read or unread status. Unread items get
 * dark status text and a red dot. A tap calls the click callback, marks the item read and rebinds
 * the row. A long press and reaching the load-more point are forwarded to the caller's callbacks.
 * setTotal must be called before rows bind, because convert compares the loaded count against that
 * total.
 */
package com.spark.pudmed.ui.mine.message

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import com.spark.pudmed.bean.Message

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.lines
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

/**
 * longClick receives the message, its current layout position and this adapter, and its Boolean is
 * returned as the long-click result. loadMore receives the loaded count and this adapter.
 */
class MessageAdapter(private val click: (Message) -> Unit,
                     private val longClick: (Message, Int, MessageAdapter) -> Boolean, private val loadMore: (Int, MessageAdapter) -> Unit) : BaseAdapter<Message>(hasFooter = true, footerHasHeight = false, hasLoadMore = true) {

    override fun convert(holder: ViewHolder, item: Message) {
        // More is offered only while dataCount is below total. total starts at 0, so nothing more
        // is offered until setTotal is called.
        setMore(dataCount < total)
        holder.setText(R.id.title, item.title)
                .setText(R.id.content, item.intro)
                .setText(R.id.time, item.date())
                .setText(R.id.status, if (item.isRead == 0) "未读" else "已读")
        // Both branches set the color and the drawable, so a recycled row never keeps the unread
        // dot or color from an earlier item.
        val statusView = holder.getView(R.id.status) as TextView
        if (item.isRead == 0) {
            // When mContext is null, the same color is parsed from its hex literal instead.
            statusView.setTextColor(mContext?.resources?.getColor(R.color.color_222222) ?: Color.parseColor("#222222"))
            statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red_dot, 0, 0, 0)
        } else {
            statusView.setTextColor(mContext?.resources?.getColor(R.color.color_999999) ?: Color.parseColor("#999999"))
            statusView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The click callback runs before isRead is set, so it still sees the item as unread.
        // notifyItemChanged then reruns convert, which applies the read style.
        holder.itemView.setOnClickListener {
            click(item)
            item.isRead = 1
            notifyItemChanged(holder.layoutPosition)
        }
        // The position is read when the press happens, not when the row was bound, so it stays
        // correct after rows move.
        holder.itemView.setOnLongClickListener { longClick(item, holder.layoutPosition, this) }
    }

    override fun loadMore(holder: ViewHolder) {
        // The current dataCount is handed over as the count already loaded.
        loadMore.invoke(dataCount, this)
    }

    /**
     * For example, with total 25 and dataCount 20, convert calls setMore(true). Once dataCount
     * reaches 25, it calls setMore(false).
     */
    private var total: Int = 0

    /**
     * Only stores the value without notifying, so it takes effect the next time a row is bound.
     */
    fun setTotal(total: Int) {
        this.total = total
    }

    /**
     * An empty footer, since the adapter is built with footerHasHeight = false.
     */
    override fun footerView(context: Context) = context.linearLayout {
    }

    /**
     * Each card has a fixed height of 190dp.
     */
    override fun convertView(context: Context) = context.verticalLayout {
        backgroundResource = R.drawable.bg_radius_w_10
        layoutParams = LinearLayout.LayoutParams(matchParent, dip(190)).apply {
            topMargin = dip(10)
            horizontalMargin = dip(15.5f)
        }
        textView {
            id = R.id.title
            textSize = 16f
            textColor = resources.getColor(R.color.color_222222)
            topPadding = context.dip(22.5f)
            ellipsize = TextUtils.TruncateAt.END
            lines = 1
            horizontalPadding = dip(12)
            setLineSpacing(dip(7).toFloat(), 1f)
        }.lparams(matchParent, wrapContent)
        // This view gets height 0 with weight 1, so it fills whatever space is left between the
        // title and the divider and bottom row.
        textView {
            id = R.id.content
            textSize = 14f
            textColor = resources.getColor(R.color.color_666666)
            leftPadding = dip(17.5f)
            rightPadding = dip(33)
            ellipsize = TextUtils.TruncateAt.END
            lines = 3
            verticalPadding = dip(13)
            setLineSpacing(dip(5).toFloat(), 1f)
            ellipsize = TextUtils.TruncateAt.END
        }.lparams(matchParent, 0, 1f)
        view {
            backgroundResource = R.color.color_e5e5e5
        }.lparams(matchParent, dip(0.5f)) {
            horizontalMargin = dip(17.5f)
        }
        linearLayout {
            horizontalPadding = dip(12.5f)
            verticalPadding = dip(13)
            gravity = Gravity.CENTER_VERTICAL
            // Weight 1 lets the date take the free width, which pushes the status to the right
            // end.
            textView {
                id = R.id.time
                textSize = 12f
                textColor = resources.getColor(R.color.color_999999)
            }.lparams(0, wrapContent, 1f)
            textView {
                id = R.id.status
                textSize = 13f
                textColor = resources.getColor(R.color.color_999999)
            }
        }
    }
}
