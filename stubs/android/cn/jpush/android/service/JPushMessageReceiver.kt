// Stand-in for cn.jpush.android.service.JPushMessageReceiver (JPush client SDK, not served by any registry): the
// receiver base class the app extends; the app overrides none of its callbacks.
package cn.jpush.android.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class JPushMessageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {}
}
