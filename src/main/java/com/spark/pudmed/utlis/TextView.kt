/*
 * Clears any color filter from a TextInputLayout's edit-text background, so the background shows
 * its own colors again.
 */
package com.spark.pudmed.utlis

import android.annotation.SuppressLint
import android.support.design.widget.TextInputLayout
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.DrawableUtils

/**
 *  恢复背景颜色
 */
@SuppressLint("RestrictedApi")
fun TextInputLayout.recoverEditTextBackGround() {
    // Does nothing when there is no edit text or it has no background.
    editText?.background?.let {
        // mutate() gives the drawable its own state, so clearing the filter does not alter other
        // views sharing it; otherwise the shared drawable is cleared as is.
        val drawable = if (DrawableUtils.canSafelyMutateDrawable(it)) {
            it.mutate()
        } else {
            it
        }
        DrawableCompat.clearColorFilter(drawable)
    }
}
