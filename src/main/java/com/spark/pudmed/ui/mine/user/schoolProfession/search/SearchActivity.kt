/*
 * Runs a search screen for either schools or professions, picking the mode from the intent's TYPE
 * extra, which defaults to SCHOOL. A blank query runs when data loads to fill the list, and every
 * later text change reruns it with the trimmed text. Results from the presenter's callbacks go
 * into the adapter. Tapping a row sends a UserInfo change through the presenter and opens
 * UserActivity once the callback runs.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.search

import android.text.Editable
import android.text.TextWatcher
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.mine.user.UserActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class SearchActivity(override val layoutResId: Int = 0) : LifeActivity<SearchPresenter>() {

    private val component: SearchComponent = SearchComponent()

    override val presenter: SearchPresenter by lazy {
        SearchPresenter(this)
    }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        // Any type other than SCHOOL or PROFESSION gets an empty hint.
        component.search.hint = when (type) {
            SecondaryActivity.SCHOOL -> "快速搜索学校"
            SecondaryActivity.PROFESSION -> "快速搜索专业"
            else -> ""
        }
        component.recyclerView.adapter = adapter
        component.search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Deleting down to an empty box also fires, so it repeats the blank initial query.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.toString()?.trim()?.let {
                    search(it)
                }

            }

        })
    }

    /**
     * An empty result still reaches setData after the toast, which clears rows from the previous
     * query. Unknown types do nothing.
     */
    private fun search(name: String) {
        when (type) {
            SecondaryActivity.SCHOOL -> presenter.school(name) {
                if (it.isEmpty()) {
                    mToast("无结果")
                }
                adapter.setData(it)
            }
            SecondaryActivity.PROFESSION -> presenter.getProfessions(name) {
                if (it.isEmpty()) {
                    mToast("无结果")
                }
                adapter.setData(it)
            }
            else -> {}
        }
    }

    override fun initData() {
        // A blank name loads the starting list before the user types.
        search("")
    }

    /**
     * A school is saved only by name in pubmedScroll, while a profession is saved with both id and
     * name. Other types ignore the tap.
     */
    private val adapter = SearchAdapter {
        when (type) {
            SecondaryActivity.SCHOOL -> {
                presenter.changeUserInfo(UserInfo(pubmedScroll = it.name)){
                    startActivity<UserActivity>()
                }
            }
            SecondaryActivity.PROFESSION -> {
                presenter.changeUserInfo(UserInfo(professionId = it.id, professionName = it.name)){
                    startActivity<UserActivity>()
                }
            }
        }

    }


    /**
     * Lazy, so the intent is read only on first use, after the activity exists.
     */
    val type: Int by lazy {
        intent.getIntExtra(SecondaryActivity.TYPE, SecondaryActivity.SCHOOL)
    }


    /**
     * The action argument is ignored, so every call simply goes back.
     */
    fun click(action: String) {
        onBackPressed()
    }

}
