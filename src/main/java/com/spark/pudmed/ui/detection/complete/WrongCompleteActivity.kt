/*
 * Shows the result screen after a wrong-word test, built from the right count, total count and
 * DetectionComplete body passed as intent extras under the companion keys. configView fills the
 * counters, the encouragement text and the button, and initData then posts the body through the
 * presenter. When every word was answered right, the button sets MainActivity.INDEX to 0 and opens
 * MainActivity; otherwise it only closes this screen.
 */
package com.spark.pudmed.ui.detection.complete

import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.ui.MainActivity
import kotlinx.android.synthetic.main.activity_wrong_complete.*
import org.jetbrains.anko.startActivity

/**
 * 错词集全部消灭结果
 */
class WrongCompleteActivity : LifeActivity<DetectionCompetePresenter>() {
    private val rightCount: Int by lazy { intent.getIntExtra(RIGHT, 0) }
    private val totalCount: Int by lazy { intent.getIntExtra(TOTAL, 0) }
    /**
     * The cast fails if the BODY extra is absent, so every caller must supply a DetectionComplete.
     */
    private val body: DetectionComplete by lazy { intent.getSerializableExtra(BODY) as DetectionComplete }

    override val presenter: DetectionCompetePresenter = DetectionCompetePresenter(this)

    override val layoutResId: Int = R.layout.activity_wrong_complete

    override fun configView() {
        setSupportActionBar(tb_detection_complete)
        tv_right.text = "$rightCount"
        // The wrong count is derived from the two extras, so total 10 and right 7 shows 3.
        tv_wrong.text = "${totalCount - rightCount}"
        tv_encourage.text = getEncourageStr()
        setButtonEvent()
    }

    override fun handleEvent() {
        tb_detection_complete.setNavigationOnClickListener { finish() }
    }

    override fun initData() {
        postDetection()
    }

    private fun postDetection() {
        presenter.complete(body, 3)
    }

    /**
     * 鼓励的内容
     */
    private fun getEncourageStr() =
            if (rightCount == totalCount)
                "厉害了哟~\n您已成功消灭所有错词啦~"
            else
                "厉害了哟~在本次测试中，\n您已成功消灭${rightCount}个错词~"

    /**
     * 是否完全消灭了错词
     */
    private fun setButtonEvent() {
        // This is the same equality that getEncourageStr uses, so the button and the message
        // always agree on whether all words were cleared.
        if (rightCount == totalCount) {
            tv_start.text = "返回首页"
            tv_start.setOnClickListener {
                MainActivity.INDEX = 0
                startActivity<MainActivity>()
                finish()
            }
        } else {
            tv_start.text = "继续消灭"
            tv_start.setOnClickListener { finish() }
        }
    }

    companion object {
        const val TOTAL = "total_count"
        const val RIGHT = "right_count"
        const val BODY = "body"
    }
}
