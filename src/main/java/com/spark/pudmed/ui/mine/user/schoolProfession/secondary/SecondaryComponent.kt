/*
 * Builds the screen as an Anko layout: a rounded search bar on top whose tap is forwarded to the
 * activity's click(), and a vertical list filling the remaining height. The text view and list are
 * kept in fields so the activity can fill or change them after contentView has run.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.secondary

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseComponent
import kotlin.properties.Delegates
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.recyclerview.v7.recyclerView

class SecondaryComponent(private val isShowToolbar: Boolean = true) : BaseComponent<SecondaryActivity>() {
	override fun isShowToolbar() = isShowToolbar
	/**
	 * The notNull delegate makes reading this before contentView assigns it throw
	 * IllegalStateException; the same holds for recyclerView.
	 */
	var textView: TextView by Delegates.notNull()
	var recyclerView: RecyclerView by Delegates.notNull()
	override fun _LinearLayout.contentView(activity: SecondaryActivity) {
		verticalLayout {
			frameLayout {
				backgroundResource = R.drawable.bg_radius_w_5
				textView = textView {
					gravity = Gravity.CENTER
					textSize = 13f
					textColor = resources.getColor(R.color.color_999999)
					compoundDrawablePadding = dip(10)
					setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_search, 0, 0, 0)
					text = "搜索"
				}.lparams(wrapContent, wrapContent) {
					gravity = Gravity.CENTER
				}
				// The listener sits on the whole frame, not just the label, so a tap anywhere in
				// the 30dp bar calls click().
				setOnClickListener { activity.click() }
			}.lparams(matchParent, dip(30)) {
				horizontalMargin = dip(17.5f)
				verticalMargin = dip(5)
			}
			recyclerView = recyclerView {
				layoutManager = LinearLayoutManager(context)
			}.lparams(matchParent, matchParent)
		}
	}
}
