package com.spark.pudmed.jpush

import cn.jpush.android.service.JPushMessageReceiver

/**
 * SDK 主要用来接收推送过来的广播
 */
class CustomJpushRecevier : JPushMessageReceiver() {
}
