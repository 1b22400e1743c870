package com.spark.pudmed.widget

import android.view.ViewManager

import org.jetbrains.anko.internals.AnkoInternals

fun ViewManager.playView(theme: Int = 0, init: PlayView.() -> Unit): PlayView {
    val ctx = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), theme)
    val view = PlayView(ctx)
    // init runs before the view is added, so its settings apply before attachment.
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
