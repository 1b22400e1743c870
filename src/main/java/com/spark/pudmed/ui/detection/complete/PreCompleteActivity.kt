/*
 * Shows the result of a detection round from counts passed in the intent, then offers follow-up
 * screens. configView fills in the right, wrong and percentage fields, and picks the encouragement
 * text and start button by whether every answer was right. initData asks the presenter for the
 * next group. Only when a catalog id comes back is the group stored in next and the next button
 * shown, and handleEvent's listener depends on that.
 */
package com.spark.pudmed.ui.detection.complete

import android.view.View
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.CatalogBean
import com.spark.pudmed.ui.backWord.wordList.WordListActivity
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import kotlinx.android.synthetic.main.activity_detection_complete.*
import org.jetbrains.anko.startActivity

class PreCompleteActivity : LifeActivity<DetectionCompetePresenter>() {
    /**
     * Intent extra keys.
     */
    companion object {
        val RIGHT = "right_count"
        val TOTAL = "total_count"
        val ID = "catalogId"
    }

    /**
     * The extras are read lazily, on first use, and a missing count becomes 0.
     */
    private val rightCount by lazy { intent.getIntExtra(RIGHT, 0) }
    private val totalCount by lazy { intent.getIntExtra(TOTAL, 0) }
    private val catalogId by lazy { intent.getStringExtra(ID) }
    override val presenter: DetectionCompetePresenter = DetectionCompetePresenter(this)

    override val layoutResId: Int = R.layout.activity_detection_complete

    private var next: CatalogBean? = null

    override fun configView() {
        setSupportActionBar(tb_detection_complete)

        tv_right.text = rightCount.toString()
        tv_wrong.text = (totalCount - rightCount).toString()
        // The percentage uses integer math and is truncated: 7 right out of 9 gives 700 / 9 = 77,
        // shown as "77%".
        tv_ret.text = (rightCount * 100 / totalCount).toString() + "%"
        tv_encourage.text = getEncourageStr()

        setButtonEvent()
    }

    override fun handleEvent() {
        tb_detection_complete.setNavigationOnClickListener { finish() }
        tv_next.setOnClickListener {
            // next stays null until the callback in initData receives a group with an id, so taps
            // before then do nothing.
            next?.let {
                startActivity<WordListActivity>(WordListActivity.ID to it.catalogId!!, WordListActivity.NAME to (it.catalogName ?: ""))
            }
        }
    }

    override fun initData() {
        catalogId?.let {
            presenter.getNextId(it) {
                if (it.catalogId != null) {
                    next = it
                    tv_next.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * 得到 鼓励的 string
     */
    private fun getEncourageStr(): String {
        // Only a perfect score, where right equals total, gets the success text.
        return if (rightCount == totalCount) {
            resources.getString(R.string.en_detection0_true)
        } else {
            resources.getString(R.string.en_detection0_false)
        }
    }

    /**
     * 设置按钮的事件
     */
    private fun setButtonEvent() {
        // A perfect score reopens DetectionActivity with type 2, and any other score opens
        // WordDetailActivity for this group. Either way the screen finishes, but only when
        // catalogId is present.
        if (rightCount == totalCount) {
            tv_start.text = "复习"
            tv_start.setOnClickListener {
                catalogId?.let {
                    startActivity<DetectionActivity>(DetectionActivity.ID to it, DetectionActivity.TYPE to 2)
                    finish()
                }
            }
        } else {
            tv_start.text = "本组学习"
            tv_start.setOnClickListener {
                catalogId?.let {
                    startActivity<WordDetailActivity>(WordDetailActivity.ID to it, WordDetailActivity.IS_ONE to false)
                    finish()
                }
            }
        }

    }
}
