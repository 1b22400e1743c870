/*
 * Shows a unit test's right count, total and percentage, all taken from intent extras, and lets
 * the user share that result. Sharing builds a UnitTest from the same values, serializes it to
 * JSON, sends it through the presenter's share call, and passes the returned url to
 * ShareUtils.share under a fixed title.
 */
package com.spark.pudmed.ui.detection.complete

import com.google.gson.Gson
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.ShareRequest
import com.spark.pudmed.bean.UnitTest
import com.spark.pudmed.utlis.ShareUtils

import kotlinx.android.synthetic.main.activity_unit_complete.*

class UnitCompleteActivity : LifeActivity<DetectionCompetePresenter>() {

    // Extra keys for the right count, the total count and the unit name.
    companion object {
        val RIGHT = "right_count"
        val TOTAL = "total_count"
        val NAME = "unitName"
    }

    override val presenter: DetectionCompetePresenter get() {
        return DetectionCompetePresenter(this)
    }

    override val layoutResId: Int get() {
        return R.layout.activity_unit_complete
    }

    override fun configView() {
        setSupportActionBar(tb_detection_complete)
        tv_right.text = rightCount.toString()
        tv_total.text = totalCount.toString()
        tv_ret.text = getRightRate()
    }

    override fun handleEvent() {
        tb_detection_complete.setNavigationOnClickListener {
            finish()
        }

        iv_share.setOnClickListener {
            presenter.share(ShareRequest(1, Gson().toJson(shareBean))) {
                ShareUtils.share(this, "单元检测", "", it.url)
            }
        }
    }

    // Nothing is fetched here; every value shown comes from the launching intent.
    override fun initData() {

    }

    private val rightCount by lazy { intent.getIntExtra(RIGHT, 0) }
    private val totalCount by lazy { intent.getIntExtra(TOTAL, 0) }
    private val unitName by lazy { intent.getStringExtra(NAME) }
    // This is built lazily on the first share and reuses getRightRate, so the shared rate matches
    // the displayed one.
    private val shareBean by lazy { UnitTest(unitName, totalCount.toString(), rightCount.toString(), getRightRate()) }

    private fun getRightRate(): String {
        // Integer division truncates: 7 right of 9 gives 700 / 9 = 77, shown as "77%".
        return "${rightCount * 100 / totalCount}%"
    }
}
