/*
 * Shows a list of WordDetail entries, with each row built in code instead of inflated from a
 * layout. onCreateDefViewHolder builds a vertical layout holding two text views tagged with ids.
 * convert then finds those views by the same ids and fills them with the word's name and its
 * paraphrase rendered from HTML.
 */
package com.spark.pudmed.ui.backWord.wordList.adapter

import android.text.Html
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.spark.pudmed.R
import com.spark.pudmed.bean.WordDetail
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class WordListAdapter @JvmOverloads constructor(layoutResId: Int = 0) : BaseQuickAdapter<WordDetail, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: WordDetail?) {
        helper?.setText(R.id.tv_name, item?.name)
        // The paraphrase is parsed as HTML, so markup in it shows as styled text rather than raw
        // tags.
        helper?.setText(R.id.tv_paraphrase, Html.fromHtml(item?.paraphrase))
    }

    override fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
        return BaseViewHolder(mContext.verticalLayout {
            padding = dip(15)
            layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

            textView {
                // This id and tv_paraphrase must match the ids convert writes to, or setText finds
                // no view to fill.
                id = R.id.tv_name
                textSize = 15f
                textColor = resources.getColor(R.color.text_black)
            }

            textView {
                id = R.id.tv_paraphrase
                textSize = 11f
                textColor = resources.getColor(R.color.text_gray)
                // The paraphrase is capped at two lines, so a long definition cannot stretch its
                // row.
                maxLines = 2
            }
        })
    }

}
