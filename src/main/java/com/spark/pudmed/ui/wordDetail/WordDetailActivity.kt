/*
 * Shows the words of one group as swipeable detail pages in a ViewPager, using the group id and
 * mode flags from the launching intent. The screen's views come from WordDetailComponent,
 * configView sets the page scaling and handleEvent attaches the page listener. initData loads the
 * words through the presenter and then fills the adapter. Each page shown, whether the starting
 * page or a page selected by swiping, has its fragment's play() called. When isOne is false, each
 * word shown is also added once to wordList, which onDestroy sends as a DetectionComplete through
 * putProgress.
 */
package com.spark.pudmed.ui.wordDetail

import android.support.v4.view.ViewPager
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordDetail
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.ui.detection.DetectionActivity

class WordDetailActivity(override val layoutResId: Int = 0) : LifeActivity<WordDetailPresenter>() {
    override val presenter = WordDetailPresenter(this)
    val component = WordDetailComponent()
    /**
     * The views come from WordDetailComponent, and component.viewPager throws until this has run.
     */
    override fun setContentView() {
        component.setContentView(this)
    }

    companion object {
        val ID = "id"
        val IS_NEXT = "is_next"
        val IS_ONE = "is_one"
    }

    /**
     * Stays null until loadWordDetail calls back, so onPageSelected reads it with a safe call.
     */
    var data: MutableList<WordDetail>? = null
    private val id by lazy {
        intent.getStringExtra(ID)
    }

    private val isNext by lazy {
        intent.getBooleanExtra(IS_NEXT, false)
    }

    /**
     * Defaults to true when the extra is missing, so word tracking and progress upload only happen
     * when a caller passes false.
     */
    val isOne by lazy {
        intent.getBooleanExtra(IS_ONE, true)
    }

    val adapter by lazy {
        WordPagerAdapter(fragmentManager, isNext, isOne)
    }

    private val listener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            /**
             * Plays the newly selected fragment first; the word id is recorded afterwards, and
             * only when isOne is false.
             */
            override fun onPageSelected(position: Int) {
                val currentFragment = adapter.getCurrentFragment(component.viewPager)
                currentFragment?.play()

                if (!isOne) {
                    val item = data?.get(position)
                    item?.let {
                        val wordId = it.id
                        wordId?.let {
                            // The id check keeps entries unique: swiping A, B, A leaves [A, B].
                            val matches = wordList.filter {
                                it.id == wordId
                            }

                            if (matches.isEmpty()) {
                                wordList.add(WordStateBean(wordId))
                            }


                        }

                    }

                }
            }

        }
    }

    val wordList by lazy {
        mutableListOf<WordStateBean>()
    }

    /**
     * Built on first use, normally in onDestroy. It takes the intent's group id and this
     * activity's wordList.
     */
    private val detection by lazy {
        DetectionComplete().apply {
            groupId = id
            wordList = this@WordDetailActivity.wordList
        }
    }

    override fun configView() {
        component.titleText?.text = "单词详情"
        // Pages within one page width shrink as they move off centre, but never below 0.9. For
        // example, position 0.05 gives 0.95, while 0.5 gives max(0.9, 0.5) = 0.9.
        component.viewPager.setPageTransformer(false, ViewPager.PageTransformer { page, position ->
            if (position < -1 || position > 1) {
                page.scaleX = 0.9f
                page.scaleY = 0.9f
            } else {
                val scaleFactor = Math.max(0.9f, 1 - Math.abs(position))

                page.scaleX = scaleFactor
                page.scaleY = scaleFactor

            }
        })
    }

    override fun handleEvent() {
        // Removing the listener first means repeated calls never register it twice.
        component.viewPager.removeOnPageChangeListener(listener)
        component.viewPager.addOnPageChangeListener(listener)
    }

    override fun initData() {

        presenter.loadWordDetail(id, isOne) { list, lastWordId ->
            data = list
            adapter.setData(list)
            // The adapter is attached only after it has its data, so the pager builds its pages
            // from the loaded list.
            component.viewPager.adapter = adapter

            // Opens at the word whose id equals lastWordId. If several match, the last one wins; if
            // none match, the pager stays on page 0.
            lastWordId?.let {
                list.indices
                        .filter { list[it].id == lastWordId }
                        .forEach { component.viewPager.currentItem = it }
            }
            // Handles the starting page after a 500 ms delay, once the pager can return its
            // current fragment. The id check also stops a duplicate if onPageSelected has already
            // recorded this word.
            component.viewPager.postDelayed({
                val currentFragment = adapter.getCurrentFragment(component.viewPager)
                currentFragment?.play()


                if (!isOne) {
                    val item = list[component.viewPager.currentItem]
                    item.let {
                        val wordId = it.id
                        wordId?.let {
                            val matches = wordList.filter {
                                it.id == wordId
                            }

                            if (matches.isEmpty()) {
                                wordList.add(WordStateBean(wordId))
                            }


                        }

                    }

                }
            }, 500)

        }


    }

    override fun onDestroy() {
        // Only multi-word sessions report progress, and they do so before the base class tears
        // down.
        if (!isOne) presenter.putProgress(detection)
        super.onDestroy()
    }

    fun click(action: String) {
        // Opens detection for the same group id with type 2.
        startActivity<DetectionActivity>(DetectionActivity.ID to id, DetectionActivity.TYPE to 2)
    }

}
