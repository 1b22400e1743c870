package com.spark.pudmed.base

/**
 * The presenter's channel back to its screen.
 */
interface OnProgress {
    fun onError(message: String)
}
