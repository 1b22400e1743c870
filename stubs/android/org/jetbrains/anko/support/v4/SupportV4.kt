// Stand-in for Anko support-v4 (org.jetbrains.anko.support.v4): viewPager builder.
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager
import android.view.ViewManager
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.viewPager(theme: Int = 0, init: ViewPager.() -> Unit = {}): ViewPager = ankoView(::ViewPager, theme, init)
