/*
 * Shows a list of Profession items as clickable text rows, each 44dp tall, and passes the tapped
 * item to the selected callback supplied by the owning screen.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.first

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import com.spark.pudmed.bean.Profession
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor

class FirstAdapter(private val selected: (Profession) -> Unit) : BaseAdapter<Profession>() {

    override fun convert(holder: ViewHolder, item: Profession) {
        // The check guards the smart cast, since rows built by convertView are always TextViews.
        if (holder.itemView is TextView) {
            holder.itemView.text = item.name
        }
        with(holder.itemView) {
            // The listener is set again on every bind, so a reused row reports its current item
            // rather than an earlier one.
            setOnClickListener {
                selected(item)
            }
        }
    }

    override fun convertView(context: Context): View = TextView(context).apply {
        textSize = 14f
        textColor = resources.getColor(R.color.color_666666)

        gravity = Gravity.CENTER_VERTICAL
        rightPadding = dip(17)
        // Puts the ic_right drawable at the row's end, and rightPadding keeps it 17dp from the
        // edge.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right, 0)
        layoutParams = RecyclerView.LayoutParams(matchParent, dip(44))
    }
}
