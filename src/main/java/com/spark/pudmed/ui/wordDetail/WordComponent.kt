package com.spark.pudmed.ui.wordDetail

import android.view.ViewManager
import android.widget.ScrollView
import org.jetbrains.anko._ScrollView
import org.jetbrains.anko.custom.ankoView

/**
 * Overload with an empty init block.
 */
inline fun ViewManager.scrollView() = scrollView(){}
// scroll view that never reports horizontal scrollability
inline fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView {
    // Theme 0 applies no theme override; init configures the anonymous subclass.
    return ankoView({ ctx ->
        object : _ScrollView(ctx) {
            override fun canScrollHorizontally(direction: Int): Boolean {
                return false
            }
        }
    },0, init)
}
