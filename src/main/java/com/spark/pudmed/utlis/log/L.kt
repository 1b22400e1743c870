/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.spark.pudmed.utlis.log

import android.util.Log

object L {
    private const val TAG = "pudmed"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
