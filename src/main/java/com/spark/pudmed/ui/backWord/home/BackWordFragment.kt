/*
 * Home screen for word study. It shows the current book's progress and an exam countdown, both
 * filled by callbacks from BackWordPresenter, and links to search, book choice, the model list and
 * a camera scanner. progress holds the latest BackProgress, whether it came from the presenter or
 * from the book picker's result, and the start button reads it. glossaries is filled in initData
 * and passed to ChooseBookActivity. Progress and countdown are fetched again on every onResume.
 */
package com.spark.pudmed.ui.backWord.home

import android.Manifest
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.spark.pudmed.R
import com.spark.pudmed.bean.BackProgress
import com.spark.pudmed.bean.CountDown
import com.spark.pudmed.bean.Glossaries
import com.spark.pudmed.ui.backWord.chooseBook.ChooseBookActivity
import com.spark.pudmed.ui.backWord.modelList.ModelListActivity
import com.spark.pudmed.ui.scanner.ScannerActivity
import com.spark.pudmed.ui.searchWords.SearchWordsActivity
import com.spark.pudmed.utlis.PermissionUtlis
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.base.LifeFragment
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class BackWordFragment : LifeFragment<BackWordPresenter>() {

    /**
     * Stays null until the first bind. While it is null, the start button does nothing.
     */
    var progress: BackProgress?=null
    override val layoutResId = R.layout.fragment_back_word

    override val presenter = BackWordPresenter(this)

    override fun configView(view: View?) {
        // Assigning flags replaces every existing paint flag, including anti-aliasing. That is why
        // anti-aliasing is set again on the next line.
        getView().findViewById<TextView>(R.id.tv_book_name).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG //下划线
        getView().findViewById<TextView>(R.id.tv_book_name).paint.isAntiAlias = true
    }

    override fun handleEvent() {
        getView().findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener {
            startActivity<SearchWordsActivity>()
        }
        getView().findViewById<TextView>(R.id.tv_book_name).setOnClickListener {
            // Request code 1 is matched in onActivityResult. The list passed here stays empty
            // until the getGlossaries callback has filled it.
            startActivityForResult<ChooseBookActivity>(1, ChooseBookActivity.DATA to glossaries)
        }
        getView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            // Starts only when both progress and its id are non-null. A missing name is sent as
            // "".
            progress?.id?.let {
                startActivity<ModelListActivity>(ModelListActivity.ID to it, ModelListActivity.NAME to (progress?.name ?: ""))
            }
        }
        getView().findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            // The scan starts only in the permission callback. IntentIntegrator is built on the
            // activity, so the scan result goes to the activity, not to this fragment.
            PermissionUtlis.checkPermissions(this, arrayOf(Manifest.permission.CAMERA)) {
                IntentIntegrator(activity).setOrientationLocked(false)
                    .setCaptureActivity(ScannerActivity::class.java).initiateScan()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        presenter.getHomeProgress {
            bindProgress(it)
        }
        // The flag is only cleared here; nothing else on this screen depends on it.
        if (SpUtil.refreshCount) {
            SpUtil.refreshCount = false
        }
        presenter.getCountDown {
            bindCountDown(it)
        }
    }

    override fun initData() {
        // The countdown is requested here and again in every onResume.
        presenter.getCountDown {
            bindCountDown(it)
        }
        presenter.getGlossaries {
            // Appends to the list without clearing it first.
            glossaries.addAll(it)
        }
    }

    private var glossaries: ArrayList<Glossaries> = arrayListOf()
    private fun bindCountDown(countDown: CountDown) {
        getView().findViewById<TextView>(R.id.tv_home_encourage).text = countDown.excitation
        // A negative lastDays means the exam has passed: -3 blanks the number, hides tv_count and
        // shows the ended text. Zero or more, such as 45, shows "45" followed by the day unit.
        // Both branches set every view again, because an earlier call may have changed them.
        if (countDown.lastDays < 0) {
            getView().findViewById<TextView>(R.id.tv_last_day).text = ""
            getView().findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            getView().findViewById<TextView>(R.id.tv_tian).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.tv_tian).text = "考研已结束"

        } else {
            getView().findViewById<TextView>(R.id.tv_last_day).text = countDown.lastDays.toString()
            getView().findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.tv_tian).visibility = View.VISIBLE
            getView().findViewById<TextView>(R.id.tv_tian).text = "天"

        }
    }

    private fun bindProgress(backProgress: BackProgress) {
        // Stored before the views are updated, so the start button uses the newest id.
        progress = backProgress
        getView().findViewById<TextView>(R.id.tv_book_name).text = backProgress.name
        getView().findViewById<TextView>(R.id.tv_num_done).text = backProgress.gotNum.toString()
        getView().findViewById<TextView>(R.id.tv_num_learning).text = backProgress.unStudyNum.toString()
        getView().findViewById<TextView>(R.id.tv_num_memory).text = backProgress.studyNum.toString()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                // Null data, for example when the picker is cancelled, keeps the current progress.
                // When data is present, the RESULT extra must hold a BackProgress or the cast
                // throws.
                if (data != null) {
                    progress = data.getSerializableExtra(RESULT) as BackProgress
                    bindProgress(progress!!)
                }
            }
        }
    }

    companion object {
        /**
         * Key of the intent extra that carries the chosen BackProgress back to onActivityResult.
         */
        val RESULT = "result"
    }
}
