/*
 * Runs the word search screen. A typed word is looked up through the presenter, added to the
 * search history and opened in WordDetailActivity, and tapping a history row opens its saved word
 * the same way. The history lives in searchList: the adapter displays it and SpUtil stores it.
 * After each change the list is redisplayed and written back to SpUtil. Words with type 1 first
 * show a notice, and their detail page opens one second later.
 */
package com.spark.pudmed.ui.searchWords

import android.os.Handler
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.bean.Words
import com.spark.pudmed.ui.searchWords.adapter.SearchHistoryAdapter
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import com.spark.pudmed.utlis.SpUtil

import org.jetbrains.anko.startActivity

class SearchWordsActivity : LifeActivity<SearchWordPresenter>() {
    /**
     * Read from SpUtil once, when the activity is created. Clearing swaps in a new Words, so the
     * adapter has to be given the new wordList as well.
     */
    var searchList = SpUtil.searchList
    val adapter : SearchHistoryAdapter by lazy{ SearchHistoryAdapter() }
    override val presenter = SearchWordPresenter(this)
    override val layoutResId: Int = R.layout.activity_search_words
    override fun configView() {
        setSupportActionBar(findViewById(R.id.tb_search_word))
        findViewById<RecyclerView>(R.id.rv_search_word).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_search_word).addItemDecoration(DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL))
        adapter.setNewData(searchList.wordList)
        findViewById<RecyclerView>(R.id.rv_search_word).adapter = adapter
        // The clear button shows only while the history has entries.
        findViewById<TextView>(R.id.tv_clear).visibility = if (searchList.wordList.isNotEmpty()) View.VISIBLE else View.GONE
    }
    override fun handleEvent() {

        findViewById<Toolbar>(R.id.tb_search_word).setNavigationOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val word = findViewById<EditText>(R.id.edit_search_word).text.toString()
            // Empty input sends no request.
            if (word.isNotEmpty()) {
                presenter.search(word) {
                    saveHistory(it)
                    if (it.type == 1 ) {
                        mToast("该单词为考研超纲词")
                        // Let the notice show for a moment before opening the detail page
                        it.id?.let{wordId ->
                            Handler().postDelayed({
                                startActivity<WordDetailActivity>(
                                        WordDetailActivity.ID to wordId)
                            }, 1000)
                        }
                    } else {
                        // A result without an id opens nothing, although it has already been saved
                        // to the history.
                        it.id?.let{wordId ->
                            startActivity<WordDetailActivity>(
                                    WordDetailActivity.ID to wordId)
                        }
                    }                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_search_word).addOnItemTouchListener(
                object : OnItemClickListener() {
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                        // position is used directly as an index into searchList.wordList, so the
                        // adapter rows must follow that list's order.
                        if (searchList.wordList[position].type == 1 ) {
                            mToast("该单词为考研超纲词")
                            searchList.wordList[position].id?.let {
                                Handler().postDelayed({
                                    startActivity<WordDetailActivity>(WordDetailActivity.ID to it)
                                }, 1000)
                            }
                        } else {
                            searchList.wordList[position].id?.let {
                                startActivity<WordDetailActivity>(WordDetailActivity.ID to it) }
                        }
                    }
                })

        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            // A fresh Words replaces the history and goes to both the adapter and SpUtil, so the
            // shown and stored lists stay in step.
            searchList = Words()
            adapter.setNewData(searchList.wordList)
            adapter.notifyDataSetChanged()
            SpUtil.searchList = searchList
            findViewById<TextView>(R.id.tv_clear).visibility = View.GONE
        }
    }

    override fun onError(message: String) {
        // Any error message containing "not found" is replaced by a fixed notice; every other
        // message is shown as it is.
        if(message.contains("not found")) {
            mToast("该单词不属于考研词库范围")
        } else {
            mToast(message)
        }
    }

    /**
     * Every history entry with the same name is replaced in place by the new detail, and the word
     * is inserted at the top only when none matches. For example, with history [b, a], a new a
     * leaves the order [b, a] with a refreshed, while a new c gives [c, b, a]. The list is then
     * redisplayed and saved.
     */
    internal fun saveHistory(word: WordDetail) {
        findViewById<TextView>(R.id.tv_clear).visibility = View.VISIBLE
        var isChange = false
        val changeList = mutableListOf<Int>()
        for (index in 0 until searchList.wordList.size) {
            if (word.name == searchList.wordList[index].name) {
                changeList.add(index)
            }
        }
        for (index in changeList) {
            searchList.wordList[index] = word
            isChange = true
        }
        if(!isChange) {
            searchList.wordList.add(0, word)
        }
        adapter.notifyDataSetChanged()
        SpUtil.searchList = searchList
    }
}
