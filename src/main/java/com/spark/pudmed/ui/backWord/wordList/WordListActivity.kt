/*
 * Shows the words of one catalog group. The intent supplies a catalog id, a group name and an
 * optional video URL. The presenter then loads the words into dataList, which the list rows, the
 * test button and the jump link all read. The test button and the jump link do nothing until words
 * have arrived, because they check dataList first.
 */
package com.spark.pudmed.ui.backWord.wordList

import android.graphics.Paint
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.ui.backWord.wordList.adapter.WordListAdapter
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.video.VideoActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import kotlinx.android.synthetic.main.activity_word_list.*
import org.jetbrains.anko.startActivity
import android.view.View

class WordListActivity : LifeActivity<WordListPresenter>() {

    /**
     * Backs both the adapter and the row click handler, so a row position indexes the same list
     * that is shown.
     */
    private val dataList by lazy { arrayListOf<WordDetail>() }
    /**
     * Extras are read lazily on first use, once the intent is set, under the companion keys.
     */
    private val catalogId by lazy { intent.getStringExtra(ID) }
    private val groupName by lazy { intent.getStringExtra(NAME) }
    private val videoUrl by lazy { intent.getStringExtra(URL) }
    val adapter by lazy { WordListAdapter() }


    /**
     * This is a getter, so every read builds a new presenter bound to this activity.
     */
    override val presenter: WordListPresenter get() {
        return WordListPresenter(this)
    }


    override val layoutResId: Int get() {
        return R.layout.activity_word_list
    }

    override fun configView() {
        setSupportActionBar(tb_word_list)
        groupName?.let {
            tv_title.text = it
            tv_group_name.text = it
        }
        rv_word_list.layoutManager = LinearLayoutManager(this)
        rv_word_list.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        tv_jump.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        tv_jump.paint.isAntiAlias = true

        // The video icon keeps its layout visibility unless a non-empty URL was passed.
        if (!videoUrl.isNullOrEmpty()) iv_video.visibility = View.VISIBLE
    }

    override fun handleEvent() {
        tb_word_list.setNavigationOnClickListener { finish() }


        iv_video.setOnClickListener { startActivity<VideoActivity>(VideoActivity.URL to videoUrl, VideoActivity.TITLE to (groupName ?: "")) }

        tv_detection.setOnClickListener {
            if (dataList.isNotEmpty()) {
                startActivity<DetectionActivity>(DetectionActivity.ID to catalogId, DetectionActivity.TYPE to 1)
            }
        }

        rv_word_list.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Rows whose word has no id open nothing.
                dataList[position].id?.let {
                    startActivity<WordDetailActivity>(WordDetailActivity.ID to it)
                }
            }
        })

        tv_jump.setOnClickListener {
            if (dataList.isNotEmpty()) {
                // Passes the catalog id with IS_ONE false, unlike a row tap, which passes a single
                // word id.
                startActivity<WordDetailActivity>(WordDetailActivity.ID to catalogId, WordDetailActivity.IS_ONE to false)
            }
        }
    }

    override fun initData() {
        // The adapter is attached only when the words arrive, and addAll appends to dataList
        // rather than replacing it.
        presenter.getWords(catalogId) {
            dataList.addAll(it.wordList)
            adapter.setNewData(dataList)
            rv_word_list.adapter = adapter
        }
    }


    /**
     * Intent extra keys that callers use to pass the catalog id, title and video URL.
     */
    companion object {
        val ID = "catalogId"
        val NAME = "groupName"
        val URL = "videoUrl"
    }
}
