/*
 * Shows a two-tab list of words: tab position 0 loads wrong words, and any other position loads
 * the collection, with both feeding the same adapter. The selected tab is kept in type, which the
 * tab listener sets before calling requestData. onResume also calls requestData, so the list
 * reloads every time the screen comes back. Wrong words are also copied into wrongList, which the
 * review button turns into questions for DetectionActivity. Delete mode is shared between
 * isDelete, the delete icon's selected state and the adapter, and every tab switch resets it
 * before reloading.
 */
package com.spark.pudmed.ui.mine.words

import android.support.design.widget.TabLayout
import android.view.View
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.bean.WrongWord
import com.spark.pudmed.dialog.AlertDialog
import com.spark.pudmed.ui.detection.DetectionActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.setTextResource
import org.jetbrains.anko.startActivity

class WordsActivity(override val layoutResId: Int = 0) : LifeActivity<WordsPresenter>() {

    /**
     * Built on first use, with this activity passed as the OnProgress the presenter's base class
     * takes.
     */
    override val presenter by lazy { WordsPresenter(this) }
    internal val component = WordsComponent()
    internal var isDelete = false
    private var type = 0
    /**
     * The first callback opens the detail screen only when the tapped word has an id. The second
     * copies the adapter's select-all state onto the tvAll toggle.
     */
    internal val adapter by lazy {
        WordsAdapter({ wrongWord ->
            wrongWord.wordId?.let { startActivity<WordDetailActivity>(WordDetailActivity.ID to it) }
        }, {
            component.tvAll.isSelected = it
        })
    }
    /**
     * Filled only on the wrong-word tab. It keeps the last loaded list so setQuestionList can
     * build review questions from it.
     */
    private val wrongList by lazy { ArrayList<WrongWord>() }
    private val questionList by lazy { ArrayList<WordQuestion>() }

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        component.titleText?.setTextResource(R.string.title_activity_words)
        initTabLayout()
        component.recyclerView.adapter = adapter
    }

    private fun requestData() {
        // type equals the tab position, so selecting the tab at position 1 takes the collection
        // branch.
        if (type == 0) {
            component.space.visibility = View.VISIBLE
            component.framelayout.visibility = View.GONE
            // Hidden up front and shown only once a non-empty wrong-word list arrives, so the
            // review button stays hidden while the list is empty.
            component.flButton.visibility=View.GONE
            presenter.getWrongWords {
                adapter.setData(it)

                wrongList.clear()
                wrongList.addAll(it)
                if (it.isEmpty()) {
                    component.flButton.visibility=View.GONE
                } else {
                    component.flButton.visibility=View.VISIBLE
                }
            }
        } else {
            component.space.visibility = View.GONE
            component.framelayout.visibility = View.GONE
            component.flButton.visibility=View.GONE
            // The collection branch uses framelayout instead of flButton and again shows it only
            // for a non-empty result.
            presenter.getCollection {
                adapter.setData(it)
                if (it.isEmpty()) {
                    component.framelayout.visibility = View.GONE
                } else {
                    component.framelayout.visibility = View.VISIBLE
                }
            }
        }
        // Sets the delete bar's visibility from isDelete. Outside delete mode, the select-all
        // toggle is also cleared.
        if (isDelete) {
            component.llButton.visibility = View.VISIBLE
        } else {
            component.llButton.visibility = View.GONE
            component.tvAll.isSelected = false
        }
    }

    fun click(v: View) {
        when (v) {
            // Builds questions from the most recently loaded wrong words and opens the detection
            // screen with type 3.
            component.btnReview -> {
                setQuestionList()
                startActivity<DetectionActivity>(
                        DetectionActivity.QUESTION_LIST to questionList,
                        DetectionActivity.TYPE to 3
                )
            }

            component.ivDelete -> {
                // Delete mode toggles only while the adapter holds data. The icon's selected state
                // is the source of isDelete.
                if (adapter.dataCount > 0) {
                    v.isSelected = !v.isSelected
                    isDelete = v.isSelected
                    adapter.setDelete(isDelete)
                    if (isDelete) {
                        component.llButton.visibility = View.VISIBLE
                    } else {
                        component.llButton.visibility = View.GONE
                    }
                }
            }
            component.tvAll -> {
                // On an empty list the toggle is forced off instead of flipped.
                if (adapter.data.isNotEmpty()) {
                    v.isSelected = !v.isSelected
                    adapter.selectedAll(v.isSelected)
                } else {
                    v.isSelected = false
                }
            }

            component.tvDelete -> {
                val data = adapter.getSelected()
                if (data.isNotEmpty()) {
                    // The server removal runs only after confirmation. Its success callback then
                    // leaves delete mode, drops the rows from the adapter, and hides framelayout
                    // once nothing remains.
                    AlertDialog(this, "确认要删除所选单词吗？", {
                        presenter.deleteCollection(data) {
                            isDelete = false
                            component.llButton.visibility = View.GONE
                            component.ivDelete.isSelected = isDelete
                            adapter.setDelete(isDelete)
                            adapter.notifyDataDelete()
                            if (adapter.data.isEmpty()) {
                                component.framelayout.visibility = View.GONE
                            }
                        }
                    }).show()
                }
            }
        }
    }

    private fun initTabLayout() {
        val tabLayout = component.tabLayout
        tabLayout.getTabAt(0)?.text = "错词本"
        tabLayout.getTabAt(1)?.text = "收藏"
        // Deferred with post. It reads TabLayout's private mTabStrip through reflection and sets
        // both tabs to 75dp wide with 45dp margins on their facing sides, which leaves 90dp
        // between them. If the field is absent, the stack trace is printed and the default spacing
        // stays.
        tabLayout.post {
            try {
                val tabStripField = TabLayout::class.java.getDeclaredField("mTabStrip")
                tabStripField.isAccessible = true

                val llTab = tabStripField[component.tabLayout] as LinearLayout

                val left = llTab.getChildAt(0)
                left.setPadding(0, 0, 0, 0)

                // 设置间距
                var params = LinearLayout.LayoutParams(tabLayout.context.dip(75), matchParent)
                params.rightMargin = tabLayout.context.dip(45)
                left.layoutParams = params
                left.invalidate()

                val right = llTab.getChildAt(1)
                right.setPadding(0, 0, 0, 0)

                // 设置间距
                params = LinearLayout.LayoutParams(tabLayout.context.dip(75), matchParent)
                params.leftMargin = tabLayout.context.dip(45)
                right.layoutParams = params
                right.invalidate()

            } catch (ex: NoSuchFieldException) {
                ex.printStackTrace()
            }
        }

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Switching tabs leaves delete mode, empties the adapter and records the new position
            // before reloading, so no rows or selection carry over. Reselecting the current tab
            // does nothing.
            override fun onTabSelected(tab: TabLayout.Tab) {
                isDelete = false
                component.ivDelete.isSelected = false
                adapter.clear()
                adapter.setDelete(isDelete)
                type = tab.position
                adapter.setType(type)
                requestData()
            }
        })
    }

    /**
     * Each wrong word gives at most one question: its id, its pronunciation URL and the first
     * entry of its questionList. Words whose list is null or empty are skipped, so three wrong
     * words with one empty list give two questions.
     */
    private fun setQuestionList() {
        questionList.clear()
        for (i in wrongList.indices) {
            val wordQuestion = WordQuestion()
            wordQuestion.wordId = wrongList[i].wordId
            wordQuestion.pronunciationUrl = wrongList[i].pronunciationUrl
            if (wrongList[i].questionList != null && wrongList[i].questionList!!.isNotEmpty()) {
                wordQuestion.content = wrongList[i].questionList!![0].content
                wordQuestion.answer = wrongList[i].questionList!![0].answer
                wordQuestion.optionA = wrongList[i].questionList!![0].optionA
                wordQuestion.optionB = wrongList[i].questionList!![0].optionB
                wordQuestion.optionC = wrongList[i].questionList!![0].optionC
                wordQuestion.tag = wrongList[i].questionList!![0].tag
                questionList.add(wordQuestion)
            }
        }
    }

    /**
     * Reloads the current tab whenever the activity resumes, including the first show, when type
     * is still 0.
     */
    override fun onResume() {
        super.onResume()
        requestData()
    }
}
