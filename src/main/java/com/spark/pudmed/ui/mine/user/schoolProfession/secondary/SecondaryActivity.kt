/*
 * Lists schools or professions for the user to pick from, chosen by the int TYPE extra, which
 * defaults to SCHOOL. SecondaryComponent supplies the views, which configView fills from the
 * intent's title and hint, and initData asks the presenter for the matching list and gives it to
 * the adapter. A tapped item is sent to the presenter as a user-info change, and UserActivity
 * opens in its callback.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.secondary

import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.mine.user.UserActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.search.SearchActivity
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

class SecondaryActivity(override val layoutResId: Int = 0) : LifeActivity<SecondaryPresenter>() {

    companion object {
        val TITLE = "title"
        val SEARCH = "search"
        val TYPE = "type"
        /**
         * Any TYPE value other than these two leaves the list empty and makes taps do nothing.
         */
        val SCHOOL = 303
        val PROFESSION = 93
        val PROFESSION_ID = "professionId"
    }

    private val component = SecondaryComponent()

    override val presenter: SecondaryPresenter by lazy {
        SecondaryPresenter(this)
    }

    private val pageTitle by lazy {
        intent.getStringExtra(TITLE)
    }

    private val searchHint by lazy {
        intent.getStringExtra(SEARCH)
    }

    private val professionId by lazy {
        // Used only for the profession list.
        intent.getStringExtra(PROFESSION_ID)
    }

    internal val type: Int by lazy {
        intent.getIntExtra(TYPE, SCHOOL)
    }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.text = pageTitle
        component.textView.text = searchHint
        component.recyclerView.adapter = adapter
    }

    override fun initData() {
        when (type) {
            SCHOOL -> {
                presenter.school {
                    adapter.setData(it)
                }
            }
            PROFESSION -> {
                presenter.getProfessions(professionId) {
                    adapter.setData(it)
                }
            }
        }
    }

    /**
     * Passes the current type so the search covers the same kind of list.
     */
    fun click() {
        startActivity<SearchActivity>(TYPE to type)
    }

    private val adapter: SecondaryAdapter by lazy {
        SecondaryAdapter {
            when (type) {
                SCHOOL -> {
                    // A school choice keeps only its name, stored in pubmedScroll.
                    presenter.changeUserInfo(UserInfo(pubmedScroll = it.name)) {
                        startActivity<UserActivity>()
                    }
                }
                PROFESSION -> {
                    presenter.changeUserInfo(UserInfo(professionId = it.id, professionName = it.name)) {
                        startActivity<UserActivity>()
                    }
                }
            }
        }
    }
}
