/*
 * Shows one word. It takes a WordDetail and two flags as arguments, fills the views of a
 * WordComponent and loads a WebView with HTML that the presenter builds from a cached template.
 * Taps arrive in click as action text, which plays the pronunciation, toggles collection through
 * the presenter or goes back.
 */
package com.spark.pudmed.ui.wordDetail

import android.os.Bundle
import android.view.View

import com.spark.pudmed.R
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.utlis.NetWorkUtils
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.widget.PlayView
import com.spark.pudmed.base.LifeFragment

import java.io.File

import org.jetbrains.anko.textColor

class WordFragment : LifeFragment<WordDetailPresenter>() {

    companion object {
        val DETAIL = "detail"
        val IS_NEXT = "is_next"
        val IS_REVIEW = "is_review"

        /**
         * The two flags are read back later with false as their default.
         */
        fun newInstance(detail: WordDetail, isNext: Boolean, isReview: Boolean): WordFragment {
            return WordFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(DETAIL, detail)
                    putBoolean(IS_NEXT, isNext)
                    putBoolean(IS_REVIEW, isReview)
                }
            }
        }
    }

    /**
     * No layout id is used, because initView builds the view from component instead.
     */
    override val layoutResId = 0

    override fun initView(): View {
        return component.createView(this).view
    }

    private val component = WordComponent()

    /**
     * Read lazily on first use. bindData, play and click then share this one instance, so a
     * changed isCollect lasts for the fragment's life.
     */
    private val detail by lazy { arguments.getSerializable(DETAIL) as WordDetail }

    private val isNext by lazy { arguments.getBoolean(IS_NEXT, false) }

    private val isReview by lazy { arguments.getBoolean(IS_REVIEW, false) }

    override val presenter = WordDetailPresenter(this)

    override fun configView(view: View?) {
        component.tvNext.visibility = if (isNext) View.VISIBLE else View.GONE
        component.tvReview.visibility = if (isReview) View.VISIBLE else View.GONE
    }

    override fun initData() {
        bindData(detail)
    }

    override fun onDestroy() {
        MediaPlayer.release()
        super.onDestroy()
    }

    private fun bindData(detail: WordDetail) {
        component.webView.loadDataWithBaseURL(null, getWebViewData(detail), "text/html", "UTF-8", null)
        component.tvTitle.text = detail.name
        component.tvYb.text = detail.phonetic
        component.tvFrequency.text = detail.frequency ?: ""
        // Only an isCollect of 1 counts as collected, and any other value shows the uncollected
        // text and color.
        component.tvCollection.isSelected = detail.isCollect == 1
        component.tvCollection.text = if (detail.isCollect == 1) "已收藏" else "收藏"
        // 颜色
        component.tvCollection.textColor = if (detail.isCollect == 1) resources.getColor(R.color.color_999999) else resources.getColor(R.color.color_666666)
    }

    fun play() {
        // Plays only when the setting allows it, the network is reachable and a pronunciation URL
        // exists. Otherwise nothing happens and no message is shown.
        if (SpUtil.isPlay && NetWorkUtils.isNetWorkReachable()) {
            detail.pronunciationUrl?.let {
                // The three lambdas start the animation, stop it, and stop it on error. The error
                // text is shown only when it is not blank.
                MediaPlayer.start(activity, it, { component.pvPlay.startAnim() }, { component.pvPlay.stopAnim() }, {
                    component.pvPlay.stopAnim()
                    if (it.isNotBlank()) mToast(it)
                })
            }
        }
    }

    // 显示html内容
    private fun getWebViewData(detail: WordDetail): String {
        val externalCacheDir = activity.externalCacheDir
        val file = File(externalCacheDir, "pub_med_word.html")
        // Without the cached template, the WebView is given an empty string.
        if (!file.exists()) return ""
        return presenter.getSB(file, detail)
    }

    fun click(view: View, action: String) {
        when (action) {
            "播放" -> {
                if (view is PlayView) {
                    if (NetWorkUtils.isNetWorkReachable()) {
                        detail.pronunciationUrl?.let {
                            MediaPlayer.start(activity, it, { view.startAnim() }, { view.stopAnim() }, {
                                view.stopAnim()
                                if (it.isNotBlank()) mToast(it)
                            })
                        }
                    } else mToast("网络无法连接，请检查网络")
                }
            }
            "收藏" -> {
                detail.id?.let {
                    // An isCollect of 0 requests adding, and any other value requests removal. For
                    // example, isCollect 1 sends a remove, the callback gets false and isCollect
                    // becomes 0.
                    presenter.collection(detail.isCollect == 0, it) {
                        detail.isCollect = if (it) 1 else 0
                        component.tvCollection.isSelected = detail.isCollect == 1
                        component.tvCollection.text = if (detail.isCollect == 1) "已收藏" else "收藏"
                        // 颜色
                        component.tvCollection.textColor = if (detail.isCollect == 1) resources.getColor(R.color.color_999999) else resources.getColor(R.color.color_666666)
                    }
                }
            }
            "下一题" -> activity.onBackPressed()
            "去复习" -> {
                // Only a WordDetailActivity host is asked to start a review before going back.
                // With any other host this action does nothing.
                if (activity is WordDetailActivity) {
                    (activity as WordDetailActivity).click("去复习")
                    activity.onBackPressed()
                }
            }
        }
    }
}
