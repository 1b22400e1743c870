@file:JvmName("ScannerComponentKt")

package com.spark.pudmed.ui.scanner

import android.view.ViewManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.decoratedBarcodeView(theme: Int = 0): DecoratedBarcodeView {
    return decoratedBarcodeView(theme) {}
}

inline fun ViewManager.decoratedBarcodeView(theme: Int = 0, init: DecoratedBarcodeView.() -> Unit): DecoratedBarcodeView {
    // ankoView builds the view with the themed context, runs init, then adds it to this parent.
    return ankoView({ DecoratedBarcodeView(it) }, theme, init)
}
