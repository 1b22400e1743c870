/*
 * Serves a fixed list of ModelListFragment pages to a pager and takes each tab title from that
 * fragment's catalog name.
 */
package com.spark.pudmed.ui.backWord.modelList.adapter

import android.app.Fragment
import android.app.FragmentManager
import android.view.ViewGroup
import com.spark.pudmed.ui.backWord.modelList.ModelListFragment
import com.spark.pudmed.utlis.FragmentPagerAdapter

class ModelPagerAdapter(val fm: FragmentManager, var data: List<ModelListFragment>) : FragmentPagerAdapter(fm) {
    override fun getPageTitle(position: Int): CharSequence = data[position].getCatalogName()
    override fun getItem(position: Int): Fragment {
        return data[position]

    }

    override fun getCount(): Int = data.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position) as Fragment
    }

    var flag=false
    /**
     * Removes every held fragment in a single transaction and runs it at once with
     * executePendingTransactions, so the fragments are gone from the manager when removeAll
     * returns.
     */
    fun removeAll() {
        val ft = fm.beginTransaction()
        for (i in data.indices) {
            ft.remove(data[i])
        }
        ft.commit()
        fm.executePendingTransactions()

    }

}
