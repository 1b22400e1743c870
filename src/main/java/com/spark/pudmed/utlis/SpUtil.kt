/*
 * Holds app-wide settings as properties on one singleton object, each reading and writing through
 * Delegates.preference under its own string key with a given default. Callers simply get or set
 * the property: login state, user objects, playback and push switches, search history and a
 * template code.
 */
package com.spark.pudmed.utlis

import android.annotation.SuppressLint
import com.spark.pudmed.bean.LoginResponse
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.bean.Words

/**
 *  kotlin sp
 */
@SuppressLint("StaticFieldLeak")
object SpUtil {
    var isLogin: Boolean by Delegates.preference("kotlin_isLogin", false)
    var user: LoginResponse by Delegates.preference("kotlin_user", LoginResponse("", ""))
    /**
     * No type is declared, so the type is inferred from the default false and the property is a
     * Boolean despite its name.
     */
    var refreshCount by Delegates.preference("refreshCount", false)
    var userInfo: UserInfo by Delegates.preference("kotlin_userInfo", UserInfo())
    /**
     * Defaults to true, under the key kotlin_welcome rather than one matching the property name.
     */
    var first: Boolean by Delegates.preference("kotlin_welcome", true)
    var apkDownLoad: Boolean by Delegates.preference("kotlin_isDown", false)
    var isPlay: Boolean by Delegates.preference("kotlin_isPlay", true)//是否播放语音
    var isPush: Boolean by Delegates.preference("kotlin_isPush", true)//是否收取消息
    var searchList: Words by Delegates.preference("search_history", Words())
    var templateCode: Int by Delegates.preference("kotlin_template_code", 0)


}
