/*
 * Binds CatalogListBean items to list rows that are built in code with Anko instead of being
 * inflated from a layout resource. onCreateDefViewHolder builds each row as a RelativeLayout
 * holding a name text, a progress badge and a right-hand arrow. It gives them the ids that convert
 * later looks up through BaseViewHolder. convert fills in the name and shows or hides the badge
 * according to the item's status.
 */
package com.spark.pudmed.ui.backWord.modelList.adapter

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.spark.pudmed.R
import com.spark.pudmed.bean.CatalogListBean
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ModelListAdapter(rId: Int = 0) : BaseQuickAdapter<CatalogListBean, BaseViewHolder>(rId) {


    override fun convert(helper: BaseViewHolder?, item: CatalogListBean?) {
        helper?.setText(R.id.tv_name, item?.name)
        item?.let {
            // Status 0 hides the badge. Any other status shows it with text from getProgressStr,
            // so 1 and 2 get a label, while an unknown value such as 5 leaves a visible but empty
            // badge.
            when (it.status) {
                0 -> {
                    helper?.setVisible(R.id.tv_progress, false)
                }
                else -> {
                    helper?.setVisible(R.id.tv_progress, true)
                    helper?.setText(R.id.tv_progress, getProgressStr(it.status))
                }
            }
        }
    }

    private fun getProgressStr(status: Int): String = when (status) {
        0 -> "未开始"
        1 -> "进行中"
        2 -> "已完成"
        else -> ""
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        val itemView = mContext.relativeLayout {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            padding = dip(20)
            background = resources.getDrawable(R.color.color_white)
            textView {
                id = R.id.tv_name
                textColor = resources.getColor(R.color.text_gray)
                textSize = 14f
            }.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                // The name is limited to the space left of the progress badge. This rule points to
                // a sibling declared later, which RelativeLayout resolves by id when it lays out
                // the row.
                addRule(RelativeLayout.LEFT_OF, R.id.tv_progress)
            }
            textView {
                id = R.id.tv_progress
                background = resources.getDrawable(R.drawable.shape_blue_light_rectangle)
                setPadding(dip(6), dip(2), dip(6), dip(2))
                textSize = 12f
                textColor = resources.getColor(R.color.colorPrimary)
            }.layoutParams = RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                // The badge sits left of the arrow with a 10dp gap, and the arrow is pinned to the
                // parent's right edge, so the row reads name, badge, arrow from left to right.
                addRule(RelativeLayout.LEFT_OF,R.id.iv_right)
                rightMargin=dip(10)
            }

            imageView {
                id=R.id.iv_right
                setImageDrawable(resources.getDrawable( R.drawable.ic_right))
            }.layoutParams= RelativeLayout.LayoutParams(dip(9), dip(13)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }

        }
        return BaseViewHolder(itemView)
    }
}
