/*
 * Shows the result of a review detection: right and wrong counts read from the intent, plus an
 * encouragement line chosen by whether every answer was right. When data loads, it submits the
 * detection body and asks the presenter for the next catalog. Only when a catalog with an id comes
 * back does the start button appear; tapping it opens that catalog's word list and closes this
 * screen.
 */
package com.spark.pudmed.ui.detection.complete

import android.view.View

import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.CatalogBean
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.ui.backWord.wordList.WordListActivity

import kotlinx.android.synthetic.main.activity_review_complete.*
import org.jetbrains.anko.startActivity

class ReviewCompleteActivity : LifeActivity<DetectionCompetePresenter>() {

    /**
     * Intent extra keys the caller sets: the right and total counts, the serialized
     * DetectionComplete to submit, and the catalog id used to look up the next catalog.
     */
    companion object {
        val RIGHT = "right_count"
        val TOTAL = "total_count"
        val BODY = "body"
        val ID = "catalogId"
    }

    override val presenter: DetectionCompetePresenter get() {
        return DetectionCompetePresenter(this)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_review_complete
    }

    override fun configView() {
        setSupportActionBar(tb_detection_complete)
        tv_right.text = rightCount.toString()
        // The wrong count is derived rather than passed in: for example, 10 total and 7 right
        // shows 3.
        tv_wrong.text = (totalCount - rightCount).toString()
        tv_encourage.text = getEncourageStr()
    }

    override fun handleEvent() {
        tb_detection_complete.setNavigationOnClickListener {
            finish()
        }

        tv_start.setOnClickListener {
            // While next is still null the tap does nothing; the button only becomes visible once
            // next is set.
            next?.let {
                startActivity<WordListActivity>(
                        WordListActivity.ID to it.catalogId!!,
                        WordListActivity.NAME to (it.catalogName ?: "")
                )
                // Finishing after the launch means going back from the word list skips this result
                // screen.
                finish()
            }
        }
    }

    override fun initData() {
        postDetection()
        catalogId?.let {
            // Only a result with a non-null catalogId is kept, which is what lets the click
            // handler use catalogId!!.
            presenter.getNextId(it) {
                if (it.catalogId != null) {
                    next = it
                    tv_start.visibility = View.VISIBLE
                }
            }
        }

    }

    private val rightCount by lazy { intent.getIntExtra(RIGHT, 0) }
    private val totalCount by lazy { intent.getIntExtra(TOTAL, 0) }
    private val body by lazy { intent.getSerializableExtra(BODY) as DetectionComplete }
    private val catalogId by lazy { intent.getStringExtra(ID) }
    private var next: CatalogBean? = null

    private fun postDetection() {
        presenter.complete(body , 2)
    }

    private fun getEncourageStr(): String {
        // The two counts are compared directly, so 0 of 0 also picks the all-right message.
        return if (rightCount == totalCount) {
            resources.getString(R.string.en_detection2_true)
        } else {
            resources.getString(R.string.en_detection2_false)
        }
    }
}
