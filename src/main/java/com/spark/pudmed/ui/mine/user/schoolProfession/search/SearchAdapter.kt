/*
 * Builds list rows in code with Anko for Profession items. Each row is a single text view showing
 * the name, with an icon beside it chosen by the item's type. Tapping a row hands its item to the
 * selected callback.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.search

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import com.spark.pudmed.bean.Profession
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class SearchAdapter(
        private val selected: (Profession) -> Unit
) : BaseAdapter<Profession>() {

    /**
     * In setCompoundDrawablesWithIntrinsicBounds the third argument is the right drawable. Type 1
     * and type 2 get different icons there, and any other type passes 0, which shows no icon.
     */
    override fun convert(holder: ViewHolder, item: Profession) = holder.run {
        setText(R.id.content, item.name)
        (getView(R.id.content) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                when (item.type) {
                    1 -> R.mipmap.ic_learn
                    2 -> R.mipmap.ic_expert
                    else -> 0
                },
                0)
        // The listener is reset on every bind, so a recycled row reports its current item.
        itemView.setOnClickListener {
            selected(item)
        }
    }

    override fun convertView(context: Context): View = context.linearLayout {
        layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
        textView {
            // convert finds the text view through this id, so the two must stay the same.
            id = R.id.content
            textSize = 14f
            setTextColor(resources.getColor(R.color.color_666666))
            // Sets the gap between the text and the icon.
            compoundDrawablePadding = context.dip(31)
            gravity = Gravity.CENTER_VERTICAL
        }.lparams(wrapContent, context.dip(44))
    }
}
