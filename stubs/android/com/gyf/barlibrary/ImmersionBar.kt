// Stand-in for com.gyf.barlibrary.ImmersionBar (not served by any registry): the members the app calls; sets the
// window's status-bar colour and fitsSystemWindows on the activity's content view.
package com.gyf.barlibrary

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    private var colorRes = android.R.color.black
    private var fits = false

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }

    fun statusBarColor(colorRes: Int) = apply { this.colorRes = colorRes }

    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.let {
            it.fitsSystemWindows = fits
            it.requestApplyInsets()
        }
    }
}
