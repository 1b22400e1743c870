/*
 * Uploads a local image to Qiniu storage and then saves the stored file's address as the user's
 * header image, refreshing the cached profile afterwards. upLoadImg first fetches an upload token
 * through sub and only starts the upload once the token arrives. On success it hands over to
 * changeUserInfo, which submits the change and then re-reads the profile.
 */
package com.spark.pudmed.ui.mine.user

import android.annotation.SuppressLint
import android.widget.Toast
import com.qiniu.android.storage.UpCompletionHandler
import com.spark.pudmed.App
import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.utlis.QiNIuUtils
import com.spark.pudmed.utlis.SpUtil
import org.jetbrains.anko.runOnUiThread
import java.util.UUID

class UserPresenter(progress: OnProgress) : BasePresenter(progress) {

    @SuppressLint("ShowToast")
    fun upLoadImg(path: String, onNext: () -> Unit) {
        // The final null argument passes no extra upload options to put.
        sub(api.getQiNiuToken(), { token ->
            // Upload key: random UUID without dashes
            QiNIuUtils.getUploadManager().put(path, UUID.randomUUID().toString()
                    .replace("-", "") + ".png", token.token, UpCompletionHandler { key, info, _ ->
                if (info.isOK) {
                    // Uploaded files are served from the upload host's root (the pudmed.server root when that is set).
                    val userInfo = UserInfo(headerImg = (System.getProperty("pudmed.server") ?: "http://cdn.example/") + key)
                    changeUserInfo(userInfo, onNext)
                } else {
                    // On upload failure only info.error is toasted and onNext is never called.
                    App.instance.runOnUiThread {
                        Toast.makeText(App.instance, info.error, Toast.LENGTH_SHORT).show()
                    }
                }
            }, null)
        })
    }

    /**
     * The default empty onNext lets callers that need no follow-up skip it.
     */
    fun changeUserInfo(userInfo: UserInfo, onNext: () -> Unit = {}) {
        sub(api.modifyInfo(userInfo), {
            // The profile is fetched again instead of reusing the partial UserInfo that was sent,
            // so SpUtil.userInfo holds the server's full copy before onNext runs.
            sub(api.getUserInfo(), { bean ->
                SpUtil.userInfo = bean
                onNext()
            })
        })
    }
}
