// Stand-in for Anko recyclerview-v7 (org.jetbrains.anko.recyclerview.v7): recyclerView builder.
package org.jetbrains.anko.recyclerview.v7

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

open class _RecyclerView(ctx: Context) : RecyclerView(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: RecyclerView.LayoutParams.() -> Unit = {}): T {
        layoutParams = RecyclerView.LayoutParams(width, height).apply(init)
        return this
    }
}

/**
 * Theme is an optional argument here, whereas Anko gives themed views separate themedRecyclerView
 * builders.
 */
inline fun ViewManager.recyclerView(theme: Int = 0, init: _RecyclerView.() -> Unit = {}): RecyclerView = ankoView(::_RecyclerView, theme, init)
inline fun Context.recyclerView(theme: Int = 0, init: _RecyclerView.() -> Unit = {}): RecyclerView = ankoView(::_RecyclerView, theme, init)
