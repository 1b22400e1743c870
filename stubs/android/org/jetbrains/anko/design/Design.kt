// Stand-in for Anko design (org.jetbrains.anko.design): tabLayout and tabItem builders.
package org.jetbrains.anko.design

import android.content.Context
import android.support.design.widget.TabItem
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewManager
import android.widget.FrameLayout
import org.jetbrains.anko.custom.ankoView

open class _TabLayout(ctx: Context) : TabLayout(ctx) {
    inline fun <T : View> T.lparams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT,
                                    init: FrameLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = FrameLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.tabLayout(theme: Int = 0, init: _TabLayout.() -> Unit = {}): TabLayout = ankoView(::_TabLayout, theme, init)

/** Added to a TabLayout, the item becomes a tab (TabLayout.addView turns TabItems into tabs). */
inline fun ViewManager.tabItem(theme: Int = 0, init: TabItem.() -> Unit = {}): TabItem = ankoView(::TabItem, theme, init)
