/*
 * A ViewPager adapter for platform fragments that collects adds, attaches and detaches into one
 * FragmentTransaction per pager update. startUpdate checks that the pager has an id,
 * instantiateItem and destroyItem queue work on the pending transaction, setPrimaryItem gives the
 * menu and user-visible hint to the shown page, and finishUpdate commits and runs the batch.
 */
package com.spark.pudmed.utlis

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * PagerAdapter for android.app.Fragment pages: each page stays in the FragmentManager (tagged by
 * pager id and position) and is detached when it leaves the pager's window.
 */
abstract class FragmentPagerAdapter(private val fragmentManager: FragmentManager) : PagerAdapter() {
    /**
     * pending() creates it on demand and finishUpdate clears it, so it exists only between the
     * start and end of one pager update.
     */
    private var transaction: FragmentTransaction? = null
    private var primaryItem: Fragment? = null

    abstract fun getItem(position: Int): Fragment

    open fun getItemId(position: Int): Long = position.toLong()

    private fun pending(): FragmentTransaction =
            transaction ?: fragmentManager.beginTransaction().also { transaction = it }

    override fun startUpdate(container: ViewGroup) {
        if (container.id == View.NO_ID) throw IllegalStateException("ViewPager with adapter $this requires a view id")
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // For example, container id 5 and item id 2 give android:switcher:5:2. The tag finds a
        // fragment kept from an earlier pass, so that fragment is reattached instead of rebuilt.
        val name = "android:switcher:${container.id}:${getItemId(position)}"
        var fragment = fragmentManager.findFragmentByTag(name)
        if (fragment != null) {
            pending().attach(fragment)
        } else {
            fragment = getItem(position)
            pending().add(container.id, fragment, name)
        }
        // Pages other than the current one start with their menu hidden and user-visible hint off;
        // setPrimaryItem turns both on for the shown page.
        if (fragment !== primaryItem) {
            fragment.setMenuVisibility(false)
            fragment.userVisibleHint = false
        }
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Detaching keeps the fragment in the manager with its state, so instantiateItem can find
        // it by tag and reattach it later.
        pending().detach(`object` as Fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        if (fragment !== primaryItem) {
            primaryItem?.setMenuVisibility(false)
            primaryItem?.userVisibleHint = false
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
            primaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        transaction?.let {
            // commitAllowingStateLoss lets the commit go through even after state is saved, and
            // executePendingTransactions applies it before finishUpdate returns.
            it.commitAllowingStateLoss()
            transaction = null
            fragmentManager.executePendingTransactions()
        }
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view
}
