/*
 * Shows a two-tab screen of top-level professions. configView sets the title, tabs and adapter,
 * and initData asks FirstLevelPresenter for the professions of the current type and hands the
 * result to the adapter. Selecting a tab sets type to its position plus one and reloads, so tab 0
 * requests type 1 and tab 1 requests type 2. Tapping a row opens SecondaryActivity for that
 * profession, and click opens SearchActivity.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.first

import android.support.design.widget.TabLayout
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.search.SearchActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity.Companion.PROFESSION
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity.Companion.PROFESSION_ID
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity.Companion.SEARCH
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity.Companion.TITLE
import com.spark.pudmed.ui.mine.user.schoolProfession.secondary.SecondaryActivity.Companion.TYPE
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textResource

/**
 * The layout is built by component in setContentView, not taken from a resource id.
 */
class FirstLevelActivity(override val layoutResId: Int = 0) : LifeActivity<FirstLevelPresenter>() {

    private val component = FirstLevelComponent()

    override fun setContentView() {
        component.setContentView(this)
    }

    override val presenter: FirstLevelPresenter by lazy { FirstLevelPresenter(this) }

    override fun configView() {
        component.titleText?.textResource = R.string.title_activity_first_level
        initTabLayout()

        // This first access creates the lazy adapter, so the same instance later receives every
        // load from initData.
        component.recyclerView.adapter = adapter
    }

    private val adapter: FirstAdapter by lazy {
        FirstAdapter {
            startActivity<SecondaryActivity>(
                    TITLE to "选择专业",
                    SEARCH to "搜索",
                    TYPE to PROFESSION,
                    PROFESSION_ID to (it.id ?: "")
            )
        }
    }

    override fun initData() {
        presenter.getProfessions(type) {
            adapter.setData(it)
        }
    }

    /**
     * Starts at 1 to match the first tab, so the first load requests type 1 before any tab is
     * selected.
     */
    private var type = 1

    fun click() {
        startActivity<SearchActivity>(TYPE to SecondaryActivity.PROFESSION)
    }

    private fun initTabLayout() {
        component.tabLayout.apply {
            getTabAt(0)?.text = "学术硕士"
            getTabAt(1)?.text = "专业硕士"

            // Deferred with post so the tab views exist before they are resized; reflection is
            // needed because the tab strip is not public.
            post {
                try {
                    // TabLayout keeps its tab views in the private mTabStrip field
                    val tabStripField = TabLayout::class.java.getDeclaredField("mTabStrip").apply { isAccessible = true }
                    val llTab: LinearLayout = tabStripField.get(component.tabLayout) as LinearLayout

                    // Assumes exactly two tabs at children 0 and 1; each becomes 75dp wide with no
                    // padding, and the two 45dp inner margins leave a 90dp gap between them.
                    val left = llTab.getChildAt(0)
                    left.setPadding(0, 0, 0, 0)
                    val leftParams = LinearLayout.LayoutParams(dip(75), matchParent)
                    leftParams.rightMargin = dip(45)
                    left.layoutParams = leftParams
                    left.invalidate()

                    val right = llTab.getChildAt(1)
                    right.setPadding(0, 0, 0, 0)
                    val rightParams = LinearLayout.LayoutParams(dip(75), matchParent)
                    rightParams.leftMargin = dip(45)
                    right.layoutParams = rightParams
                    right.invalidate()

                } catch (e: NoSuchFieldException) {
                    e.printStackTrace();
                }
            }

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Tab position 1 gives type 2, and initData then reloads the list for that
                    // type into the same adapter.
                    type = tab.position + 1
                    initData()
                }
            })
        }
    }
}
