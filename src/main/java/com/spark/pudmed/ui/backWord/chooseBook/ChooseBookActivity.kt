/*
 * Shows the glossaries passed in the launching intent as a list and returns the user's choice to
 * the caller. The list comes from the DATA extra. Tapping an item sends that item's id through the
 * presenter, and the response is returned as the activity result before the screen closes. Once
 * the list is shown, banners are requested and appended below it as a footer. Tapping a banner may
 * fetch its detail and open it in a web view.
 */
package com.spark.pudmed.ui.backWord.chooseBook

import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.Glossaries
import com.spark.pudmed.ui.WebViewActivity
import com.spark.pudmed.ui.backWord.chooseBook.adapter.ChooseBookAdapter
import com.spark.pudmed.ui.backWord.chooseBook.adapter.flyBanner
import com.spark.pudmed.ui.backWord.home.BackWordFragment
import kotlinx.android.synthetic.main.activity_choose_book.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.topPadding

class ChooseBookActivity : LifeActivity<ChooseBookPresenter>() {


    val adapter by lazy { ChooseBookAdapter() }


    /**
     * Read lazily from the DATA extra on first use, so the caller must put an ArrayList of
     * Glossaries there before both initData and the click handler index it.
     */
    val dataList: ArrayList<Glossaries> by lazy { intent.getSerializableExtra(DATA) as ArrayList<Glossaries> }

    companion object {
        val DATA = "data"
    }


    override val presenter = ChooseBookPresenter(this)

    override val layoutResId: Int = R.layout.activity_choose_book

    override fun configView() {
        setSupportActionBar(tb_choose_book)
        rv_book_list.layoutManager = LinearLayoutManager(this)
        val div = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        div.setDrawable(resources.getDrawable(R.drawable.divider))
        rv_book_list.addItemDecoration(div)

    }

    override fun handleEvent() {

        tb_choose_book.setNavigationOnClickListener { finish() }
        rv_book_list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                // The position indexes dataList directly, which matches the rows because initData
                // gives the adapter the same list; a null id is sent as an empty string.
                presenter.choose(dataList[position].id
                        ?: "") {
                    // The caller reads result code 1 and the BackProgress stored under
                    // BackWordFragment.RESULT; finish runs only once the choose callback delivers
                    // a result.
                    setResult(1, Intent().putExtra(BackWordFragment.RESULT, it))
                    finish()
                }
            }
        })
    }

    override fun initData() {
        // The list is attached before the banner request, so rows appear without waiting for it.
        adapter.setNewData(dataList)
        rv_book_list.adapter = adapter
        presenter.getBanner {
            // Banner shown as the list footer
            // Built parentless, so it can become the footer.
            val banner = flyBanner {
                this.topPadding = dip(10)
                layoutParams = ViewGroup.LayoutParams(matchParent, dip(110))
                setImagesUrl(it)
                setOnItemClickListener { position ->
                    if (it[position].jumpType == 0)
                        return@setOnItemClickListener
                    val bannerId = it[position].id ?: return@setOnItemClickListener
                    presenter.getBannerDetail(bannerId) { detail ->
                        startActivity<WebViewActivity>(WebViewActivity.TITLE to detail.title!!,
                                WebViewActivity.URL to when (detail.jumpType) {
                                    1 -> detail.content!!
                                    2 -> detail.url!!
                                    else -> ""
                                })
                    }
                }
            }
            adapter.addFooterView(banner)
        }

    }
}
