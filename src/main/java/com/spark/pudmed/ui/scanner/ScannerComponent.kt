/*
 * Builds the scanner screen with Anko as a RelativeLayout: a full-size barcode view, a close
 * button at top right, a flash toggle at top left and a hint near the bottom. The owning activity
 * becomes the barcode view's torch listener, so the owner must implement
 * DecoratedBarcodeView.TorchListener. The two extension functions at the end let the barcode view
 * be declared inside Anko's layout DSL.
 */
package com.spark.pudmed.ui.scanner

import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.spark.pudmed.R
import kotlin.properties.Delegates
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView

class ScannerComponent : AnkoComponent<ScannerActivity> {
    
    /**
     * Delegates.notNull throws IllegalStateException if this is read before createView assigns it,
     * and ScannerActivity's capture manager reads it.
     */
    var dbCode: DecoratedBarcodeView by Delegates.notNull()
    var ivClose: ImageView by Delegates.notNull()
    var ivFlash: ImageView by Delegates.notNull()
    
    override fun createView(ui: AnkoContext<ScannerActivity>): View =
            ui.relativeLayout {
                dbCode = decoratedBarcodeView {
                    // The cast fails with ClassCastException if the owner does not implement
                    // TorchListener.
                    setTorchListener(ui.owner as DecoratedBarcodeView.TorchListener)
                }.lparams {
                    width = matchParent
                    height = matchParent
                }
                
                imageView {
                    setOnClickListener {
                        // Closing goes through the owner's back handling, so it behaves like the
                        // system back key.
                        ui.owner.onBackPressed()
                    }
                    imageResource = R.mipmap.sys_1
                }.lparams(dip(50), dip(50)) {
                    rightMargin = dip(27)
                    topMargin = dip(14)
                    alignParentRight()
                }
                
                // Toggles the torch and keeps the button's selected state in sync
                ivFlash = imageView {
                    setOnClickListener {
                        when {
                            // Selected means the torch is on. On the first tap isSelected is
                            // false, so the torch turns on and the flag then flips to true, and
                            // the next tap turns it off.
                            it.isSelected -> dbCode.setTorchOff()
                            else          -> dbCode.setTorchOn()
                        }
                        // The flip comes after the torch call because the branch above reads the
                        // old state.
                        it.isSelected = !it.isSelected
                    }
                    imageResource = R.drawable.select_sys
                }.lparams(dip(50), dip(50)) {
                    leftMargin = dip(27)
                    topMargin = dip(14)
                }
                
                textView {
                    text = "扫描书上的二维码即可观看相关资源"
                    textColor = resources.getColor(R.color.color_white)
                    textSize = 14f
                }.lparams {
                    width = wrapContent
                    height = wrapContent
                    centerHorizontally()
                    // The hint is centered horizontally and sits 70dp above the bottom edge.
                    alignParentBottom()
                    bottomMargin = dip(70)
                }
            }
    
}

inline fun ViewManager.decoratedBarcodeView(theme: Int = 0): DecoratedBarcodeView {
    // A convenience overload that passes an empty init block.
    return decoratedBarcodeView(theme) {}
}

inline fun ViewManager.decoratedBarcodeView(theme: Int = 0, init: DecoratedBarcodeView.() -> Unit): DecoratedBarcodeView {
    // ankoView creates the view from the parent context, applies the theme (0 means no theme
    // wrapper), runs init and adds the view to this ViewManager.
    return ankoView({ DecoratedBarcodeView(it) }, theme, init)
}
