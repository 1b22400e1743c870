/*
 * Shows the user's progress report in a web view and lets them share it. On start, initData asks
 * the presenter for the progress data. The result is kept in the progress field and rendered by
 * bindData, which loads the presenter's filled-in HTML into the component's web view. The share
 * menu action does nothing until that field is set; after that it sends the progress as JSON and
 * hands the returned URL to ShareUtils.
 */
package com.spark.pudmed.ui.mine.progress

import android.view.Menu
import android.view.MenuItem
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.Progress
import com.spark.pudmed.bean.ShareRequest
import com.spark.pudmed.utlis.ShareUtils
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.setTextResource

class ProgressActivity(
        override val layoutResId      : Int = 0
) : LifeActivity<ProgressPresenter>() {

    /**
     * Stays null until loadProgress delivers a result, so sharing is skipped before the data
     * arrives.
     */
    private var progress: Progress? = null

    private val component = ProgressComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.setTextResource(R.string.title_activity_progress)
    }

    override fun statusColor() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_272232)
                .fitsSystemWindows(true)
                .init()
    }

    override fun initData() {
        presenter.loadProgress {
            progress = it
            bindData(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_1, menu)
        // Replaces the icon of the first item in the inflated menu, which is the item handled as
        // action_1.
        menu?.getItem(0)?.setIcon(resources.getDrawable(R.mipmap.ic_share))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_1 -> {
                // 分享
                progress?.let {
                    // The share request carries the whole progress object serialized to JSON with
                    // a fresh Gson instance.
                    presenter.share(ShareRequest(2, Gson().toJson(it))) { res ->
                        ShareUtils.share(this, "我的进步", "", res.url)
                    }
                }
            }
        }
        // The result always comes from super, even after the share branch has run.
        return super.onOptionsItemSelected(item)
    }

    override val presenter: ProgressPresenter by lazy {
        ProgressPresenter(this)
    }

    private fun bindData(detail: Progress) {
        // With a null base URL, relative links in the HTML have nothing to resolve against, and
        // the page string is given as UTF-8 HTML.
        component.webView.loadDataWithBaseURL(null, presenter.getSB(detail), "text/html", "UTF-8", null)
    }

}
