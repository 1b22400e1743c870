@file:JvmName("ChooseBookAdapterKt")

package com.spark.pudmed.ui.backWord.chooseBook.adapter

import android.content.Context
import android.widget.RelativeLayout
import com.spark.pudmed.widget.FlyBanner
import org.jetbrains.anko.AnkoViewDslMarker
import org.jetbrains.anko.custom.ankoView

/**
 * These are Anko DSL builders so FlyBanner can be used inside Anko layouts. Theme 0 keeps the
 * parent context unwrapped.
 */
fun Context.flyBanner(): RelativeLayout = flyBanner {}

inline fun Context.flyBanner(init: (@AnkoViewDslMarker FlyBanner).() -> Unit): FlyBanner {
    return ankoView({ FlyBanner(it) }, theme = 0) { init() }
}
