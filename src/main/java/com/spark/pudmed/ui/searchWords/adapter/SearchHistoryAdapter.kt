/*
 * Shows saved search words as list rows, each built in code with Anko by onCreateDefViewHolder
 * instead of inflated from a layout file. convert then fills the row's three text views by id with
 * the WordDetail's name, phonetic and paraphrase, each parsed as HTML so markup in the data is
 * shown styled.
 */
package com.spark.pudmed.ui.searchWords.adapter

import android.text.Html
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.spark.pudmed.R
import com.spark.pudmed.bean.WordDetail
import org.jetbrains.anko.below
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Describe : 历史搜索词的适配器
 *
 */
class SearchHistoryAdapter(layoutResId: Int = 0) :
        BaseQuickAdapter<WordDetail, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: WordDetail?) {
        helper?.setText(R.id.tv_name, Html.fromHtml(item?.name))
        helper?.setText(R.id.tv_phonetic, Html.fromHtml(item?.phonetic))
        helper?.setText(R.id.tv_paraphrase, Html.fromHtml(item?.paraphrase))
    }

    /**
     * The view ids set here must match the ids convert writes to, or setText finds no view.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        // RelativeLayout with 16dp padding on every side, full width and as tall as its text.
        val view = mContext.relativeLayout {
            val padding = dip(16)
            setPadding(padding, padding, padding, padding)
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

            // tv_name has no lparams, so the RelativeLayout puts it at the top-left, and the other
            // two views are placed relative to it.
            textView {
                id = R.id.tv_name
                textSize = 15f
                setTextColor(resources.getColor(R.color.text_black))
            }
            textView {
                id = R.id.tv_phonetic
                textSize = 13f
                setTextColor(resources.getColor(R.color.text_gray))
            }.lparams {
                rightMargin = 0
                width = wrapContent
                height = wrapContent
                rightOf(R.id.tv_name)
                leftMargin = dip(15)
            }
            textView {
                id = R.id.tv_paraphrase
                textSize = 11f
                setTextColor(resources.getColor(R.color.text_gray))
            }.lparams {
                leftMargin = 0
                width = wrapContent
                height = wrapContent
                below(R.id.tv_name)
                topMargin = dip(9)
            }
        }

        return BaseViewHolder(view)
    }
}
