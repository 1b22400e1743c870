// Stand-in for cn.jpush.android.api.JPushInterface (JPush client SDK, not served by any registry): a plain push
// service that only keeps whether push is stopped or resumed.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    @Volatile
    private var stopped = false

    @JvmStatic
    fun stopPush(context: Context) {
        stopped = true
    }

    @JvmStatic
    fun resumePush(context: Context) {
        stopped = false
    }

    @JvmStatic
    fun isPushStopped(context: Context): Boolean = stopped
}
