/*
 * Builds the "mine" tab from MineComponent's views and sends every row click to a single
 * dispatcher keyed by view id. The play and push rows toggle local switches that are saved in
 * SpUtil. The other rows open their screens only when SpUtil reports a login, and otherwise open
 * LoginActivity. Each onResume reloads the avatar, the nickname and masked phone, and the
 * new-message indicator, so changes made on other screens appear when the user comes back.
 */
package com.spark.pudmed.ui.mine

import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.view.View
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.spark.pudmed.App
import com.spark.pudmed.GlideApp
import com.spark.pudmed.R
import com.spark.pudmed.ui.mine.message.MessageActivity
import com.spark.pudmed.ui.mine.progress.ProgressActivity
import com.spark.pudmed.ui.mine.user.UserActivity
import com.spark.pudmed.ui.mine.words.WordsActivity
import com.spark.pudmed.ui.safe.SafeActivity
import com.spark.pudmed.ui.safe.login.LoginActivity
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.base.LifeFragment
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

/**
 * 我的fragment
 */
class MineFragment : LifeFragment<MinePresenter>() {
    /**
     * No layout resource is used because initView returns the view built by MineComponent.
     */
    override var layoutResId: Int = 0
    private val component = MineComponent()

    override val presenter = MinePresenter(this)

    override fun initView(): View = component.createView(this).view

    override fun handleEvent() {
        // The shared dispatcher must be given every one of these ids; any other id falls through
        // to the login-gated branch.
        find<View>(R.id.my).setOnClickListener { navigation(it) }
        find<View>(R.id.new_words).setOnClickListener { navigation(it) }
        find<View>(R.id.message).setOnClickListener { navigation(it) }
        find<View>(R.id.push).setOnClickListener { navigation(it) }
        find<View>(R.id.play).setOnClickListener { navigation(it) }
        find<View>(R.id.safe).setOnClickListener { navigation(it) }
        find<View>(R.id.progress).setOnClickListener { navigation(it) }
    }

    private fun navigation(view: View) {
        when (view.id) {
            R.id.play -> {
                // The selected state is the switch value, and the scale type follows it: FIT_END
                // when on and FIT_START when off.
                component.ivPlay.isSelected = !component.ivPlay.isSelected
                component.ivPlay.scaleType = if (component.ivPlay.isSelected) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
                SpUtil.isPlay = component.ivPlay.isSelected
            }
            R.id.push -> {
                component.ivPush.isSelected = !component.ivPush.isSelected
                component.ivPush.scaleType = if (component.ivPush.isSelected) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
                SpUtil.isPush = component.ivPush.isSelected
                // Besides saving the flag, this resumes or stops JPush so the SDK matches the
                // stored setting.
                if (SpUtil.isPush) JPushInterface.resumePush(App.instance) else JPushInterface.stopPush(App.instance)
            }
            else -> {
                // Message, my, new_words, safe and progress all need a login, so a logged-out tap
                // on any of them opens LoginActivity instead.
                if (SpUtil.isLogin) {
                    when (view.id) {
                        R.id.message -> activity.startActivity<MessageActivity>()
                        R.id.my -> activity.startActivity<UserActivity>()
                        R.id.new_words -> activity.startActivity<WordsActivity>()
                        R.id.safe -> activity.startActivity<SafeActivity>()
                        R.id.progress -> activity.startActivity<ProgressActivity>()
                    }
                } else activity.startActivity<LoginActivity>()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        GlideApp.with(this)
                .asBitmap()
                .load(if (SpUtil.isLogin) SpUtil.userInfo.headerImg else "")
                .placeholder(R.mipmap.user_header)
                .error(R.mipmap.user_header)
                .centerCrop()
                .into(object : BitmapImageViewTarget(component.headView) {
                    override fun setResource(resource: Bitmap?) {
                        // The bitmap is wrapped in a circular drawable so the avatar shows as a
                        // circle instead of Glide's centre-cropped square.
                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(view.context.resources, resource)
                        circularBitmapDrawable.isCircular = true
                        view.setImageDrawable(circularBitmapDrawable)
                    }
                })
        // The regex keeps the first 3 and the last 2 of 11 consecutive digits, so 12345678901
        // becomes 123******01.
        component.nicknameView.text = if (SpUtil.isLogin) "${SpUtil.userInfo.nickname}\n${SpUtil.userInfo.phone?.replace("(\\d{3})\\d{6}(\\d{2})".toRegex(), "$1******$2")}" else "未登录"
        // Success marks the message row as selected and failure clears the mark, so the indicator
        // is refreshed on every resume.
        presenter.isNewMessage({component.messageView.isSelected = true}, {component.messageView.isSelected = false})
    }
}
