/*
 * Runs a full-screen barcode scanner on the ZXing embedded library: ScannerComponent builds the
 * view, and a CaptureManager drives decoding on that component's barcode view. onCreate sets the
 * manager up from the launching intent and starts decoding. Resume, pause and destroy are then
 * forwarded so the camera follows the activity lifecycle.
 */
package com.spark.pudmed.ui.scanner

import android.os.Bundle
import android.view.KeyEvent
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.spark.pudmed.base.BaseActivity
import org.jetbrains.anko.setContentView

class ScannerActivity(override val layoutResId: Int = 0) : BaseActivity(), DecoratedBarcodeView.TorchListener {
    
    private val component = ScannerComponent()
    /**
     * Lazy because dbCode is only assigned once the component view is created, and reading it
     * before then throws.
     */
    private val captureManager: CaptureManager by lazy { CaptureManager(this, component.dbCode) }
    
    override fun setContentView() {
        component.setContentView(this)
    }
    
    override fun configView() {
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        captureManager.initializeFromIntent(intent, savedInstanceState)
        captureManager.decode()
        // Empties the barcode view's status line.
        component.dbCode.setStatusText("")
    }
    
    override fun onResume() {
        super.onResume()
        captureManager.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        captureManager.onPause()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        captureManager.onDestroy()
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The barcode view gets the key first, and the default handling runs only if it returns
        // false.
        return component.dbCode.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }
    
    
    override fun onTorchOn() {
    }
    
    override fun onTorchOff() {
    }
}
