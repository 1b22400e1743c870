/*
 * Opens a message's detail screen when a push notification is tapped: for a notification-opened
 * broadcast, it parses the extra JSON string, reads msgid and starts MessageDetailActivity with it
 * under the key id.
 */
package com.spark.pudmed.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.spark.pudmed.ui.mine.message.MessageDetailActivity
import org.json.JSONObject

/**
 * 接收通知栏点击事件，打开对应的消息详情
 */
class JPushReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val isNotificationOpened = "cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action
        try {
            if (isNotificationOpened){
                val extraJson = intent.extras?.getString("cn.jpush.android.EXTRA")

                if (extraJson != null && extraJson.isNotEmpty()){
                    val extras = JSONObject(extraJson)
                    // getString throws JSONException if msgid is missing, and the catch below then
                    // ends handling with nothing opened.
                    val id = extras.getString("msgid")
                    if (id != null) {
                        val detailIntent = Intent(context, MessageDetailActivity::class.java)
                        detailIntent.putExtra("id", id)
                        // The context here is not an activity, so starting one needs a new task.
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(detailIntent)
                    }
                }
            }
        }catch (e: Exception){

        }
    }
}
