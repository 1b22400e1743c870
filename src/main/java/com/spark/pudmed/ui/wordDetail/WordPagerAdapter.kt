package com.spark.pudmed.ui.wordDetail

import android.app.Fragment
import android.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.utlis.FragmentPagerAdapter

/**
 * One WordFragment per word. Every page offers "下一题" when isNext; when a whole group is studied
 * (not isOne) the last page offers "去复习".
 */
class WordPagerAdapter(fm: FragmentManager, private val isNext: Boolean, private val isOne: Boolean) : FragmentPagerAdapter(fm) {
    private var data: List<WordDetail> = emptyList()
    private val pages = HashMap<Int, WordFragment>()

    fun setData(list: List<WordDetail>) {
        data = list
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment =
            WordFragment.newInstance(data[position], isNext, !isOne && position == data.size - 1)

    override fun getCount(): Int = data.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also { pages[position] = it as WordFragment }

    /**
     * The fragment of the page the pager shows, or null before that page has been made.
     */
    fun getCurrentFragment(viewPager: ViewPager): WordFragment? = pages[viewPager.currentItem]
}
