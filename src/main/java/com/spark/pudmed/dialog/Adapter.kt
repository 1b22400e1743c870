/*
 * Shows each Int as a centred, full-width text row reading the number followed by "年", and passes
 * taps to the selected callback. convertView builds the row in code, and convert binds each item
 * to it.
 */
package com.spark.pudmed.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

/**
 * selected receives the item's value, such as 2019, not its adapter position.
 */
class Adapter(private val selected: (Int) -> Unit) : BaseAdapter<Int>() {
    override fun convertView(context: Context): View {
        return TextView(context).apply {
            textSize = 15F
            textColor = resources.getColor(R.color.color_666666)
            gravity = Gravity.CENTER
            // Each row is 44dp tall and spans the list's width.
            layoutParams = RecyclerView.LayoutParams(matchParent, context.dip(44))
        }
    }

    override fun convert(holder: ViewHolder, item: Int) {
        (holder.itemView as? TextView)?.text = "${item}年"
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        holder.itemView.setOnClickListener { selected(item) }
    }
}
