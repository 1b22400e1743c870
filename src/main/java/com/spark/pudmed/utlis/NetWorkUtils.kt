/*
 * Reports connectivity from ConnectivityManager's active network; each check returns false when
 * there is no active network.
 */
package com.spark.pudmed.utlis

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.spark.pudmed.App

object NetWorkUtils {
    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? =
            (App.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    @Suppress("DEPRECATION")
    fun isNetWorkReachable(): Boolean = activeNetwork()?.isConnected == true

    /**
     * The result is true only when the active network is both connected and of TYPE_WIFI.
     */
    @Suppress("DEPRECATION")
    fun isWifiConnected(): Boolean = activeNetwork()?.let { it.isConnected && it.type == ConnectivityManager.TYPE_WIFI } == true
}
