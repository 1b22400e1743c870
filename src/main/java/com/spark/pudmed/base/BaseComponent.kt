/*
 * A base for screens built with Anko: createView makes a vertical root, adds a 48dp toolbar when
 * isShowToolbar allows, then adds a weighted container that the subclass's contentView extension
 * fills. The toolbar, its centred titleText and contentView are kept in fields so the owning
 * screen can reach them after the view is built. toolbar and titleText stay null when no toolbar
 * is shown.
 */
package com.spark.pudmed.base

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * A screen built in code: a vertical root with an optional toolbar (centred title, navigation goes
 * back), then the screen's own content.
 */
abstract class BaseComponent<A> : AnkoComponent<A> {
    var toolbar: Toolbar? = null
    var titleText: TextView? = null
    lateinit var contentView: LinearLayout

    open fun isShowToolbar(): Boolean = true

    abstract fun _LinearLayout.contentView(owner: A)

    override fun createView(ui: AnkoContext<A>): View = with(ui) {
        verticalLayout {
            if (isShowToolbar()) {
                // The title is a child TextView centred with Toolbar.LayoutParams, not the
                // toolbar's own title, which BaseActivity hides.
                toolbar = ankoView({ Toolbar(it) }, 0) {
                    backgroundResource = R.color.colorPrimary
                    titleText = textView {
                        textSize = 18f
                        textColor = resources.getColor(R.color.color_white)
                        layoutParams = Toolbar.LayoutParams(wrapContent, wrapContent, Gravity.CENTER)
                    }
                }.apply { layoutParams = LinearLayout.LayoutParams(matchParent, dip(48)) }
                (owner as? AppCompatActivity)?.setSupportActionBar(toolbar)
                // Navigation clicks reach onBackPressed only when the owner is an Activity; for
                // any other owner they do nothing.
                toolbar?.setNavigationOnClickListener { (owner as? Activity)?.onBackPressed() }
            }
            contentView = verticalLayout { contentView(owner) }
            // A height of 0 with weight 1 makes the content fill all the height the toolbar
            // leaves.
            contentView.layoutParams = LinearLayout.LayoutParams(matchParent, 0, 1f)
        }
    }
}
