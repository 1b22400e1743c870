/*
 * Shows each CatalogListBean as a single centred gray TextView row holding its name.
 * onCreateDefViewHolder builds the row view in code, and convert casts that view back to TextView
 * to set the text.
 */
package com.spark.pudmed.ui.backWord.chooseBook.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.spark.pudmed.R
import com.spark.pudmed.bean.CatalogListBean
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.wrapContent

class BookUnitAdapter(rid:Int=0):BaseQuickAdapter<CatalogListBean, BaseViewHolder>(rid) {
    override fun convert(helper: BaseViewHolder?, item: CatalogListBean?) {
       // The cast holds because every row view comes from onCreateDefViewHolder below. A null
       // helper makes this a cast of null to a non-null type, which throws.
       val textView= helper?.itemView as TextView
            textView.text=item?.name

    }

    /**
     * Rows are built here rather than inflated from rid. Each row is full width and wraps its
     * height, with 8dp padding on every side.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val tv= TextView(mContext)
        tv.setTextColor(tv.resources.getColor(R.color.text_gray))
        tv.textSize = 16F
        tv.padding = tv.context.dip(8)
        tv.gravity = Gravity.CENTER
        tv.layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
        return BaseViewHolder(tv)
    }

}
