/*
 * Binds Glossaries into item_choose_book rows. The first two rows use one pair of text views and
 * every later row uses a second pair. Each row loads its cover image through Glide. The two
 * Context extensions at the bottom let the Anko DSL create a FlyBanner; the no-argument overload
 * delegates to the init overload.
 */
package com.spark.pudmed.ui.backWord.chooseBook.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.spark.pudmed.GlideApp
import com.spark.pudmed.R
import com.spark.pudmed.bean.Glossaries
import com.spark.pudmed.widget.FlyBanner
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

class ChooseBookAdapter(rId:Int= R.layout.item_choose_book): BaseQuickAdapter<Glossaries,BaseViewHolder>(rId) {
    override fun convert(helper: BaseViewHolder?, item: Glossaries?) {

        helper?.itemView?.apply {
            // Both branches set visibility, so a recycled row never keeps the cheDanDeSheJi view
            // that was shown for position 2.
            if (helper.position == 2) findViewById<View>(R.id.cheDanDeSheJi).visibility=View.VISIBLE else findViewById<View>(R.id.cheDanDeSheJi).visibility=View.GONE
            // Rows 0 and 1 put the count after the name, so name "A" with num 30 gives "A (30)",
            // and show the intro. Other rows show the name alone and put " (30)" in the second
            // detail view.
            if(helper.position==0||helper.position==1){
            findViewById<TextView>(R.id.tv_book_name)?.setText(item?.name+" (${item?.num})")
            findViewById<TextView>(R.id.tv_book_detail)?.setText(item?.intro)
            }else{
            findViewById<TextView>(R.id.tv_book_name2)?.setText(item?.name)
            findViewById<TextView>(R.id.tv_book_detail2)?.setText(" (${item?.num})")
            }

            // The placeholder stays visible until the cover image at item.img has loaded.
            GlideApp.with(context).load(item?.img).placeholder(R.drawable.default_image).into(findViewById<ImageView>(R.id.iv_book_cover))
        }
    }

}

/**
 * The return type is RelativeLayout, so FlyBanner is used through that supertype.
 */
fun Context.flyBanner(): RelativeLayout = flyBanner {}

/**
 * ankoView builds the FlyBanner from the context and then runs init on it. Theme 0 applies no
 * extra theme.
 */
inline fun Context.flyBanner(init: (@AnkoViewDslMarker FlyBanner).() -> Unit): FlyBanner {
    return ankoView({ FlyBanner(it) }, theme = 0) { init() }
}
