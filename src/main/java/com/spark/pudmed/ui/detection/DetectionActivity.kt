/*
 * Runs a word quiz in a ViewPager and routes the finished result to one of four completion screens
 * chosen by the intent's type. initData fills questionList, either from the presenter (types 1 and
 * 2) or from the list passed in the intent (types 3 and 4), then initQuestions attaches the
 * adapter and listeners. Each answer updates rightCount and wordList, and after a one-second delay
 * advances the page or calls detectionComplete on the last one. For types 2 and 3, a wrong answer
 * first opens WordDetailActivity, and onActivityResult does the advancing instead.
 */
package com.spark.pudmed.ui.detection

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View

import com.spark.pudmed.R
import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.DetectionComplete
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.bean.WordStateBean
import com.spark.pudmed.ui.detection.adapter.DetectionPagerAdapter
import com.spark.pudmed.ui.detection.complete.PreCompleteActivity
import com.spark.pudmed.ui.detection.complete.ReviewCompleteActivity
import com.spark.pudmed.ui.detection.complete.UnitCompleteActivity
import com.spark.pudmed.ui.detection.complete.WrongCompleteActivity
import com.spark.pudmed.ui.wordDetail.WordDetailActivity
import com.spark.pudmed.utlis.SpUtil
import com.spark.pudmed.utlis.WordSounder
import com.spark.pudmed.utlis.ZoomOutPageTransformer

import kotlinx.android.synthetic.main.activity_detection.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class DetectionActivity : LifeActivity<DetectionPresenter>() {

    private val catalogId by lazy { intent.getStringExtra(ID) }

    /**
     * Defaults to -1 when absent; no branch of initData handles that value, so nothing is loaded.
     */
    internal val type by lazy { intent.getIntExtra(TYPE, -1) }

    /**
     * Read only by types 3 and 4, so the unchecked cast never runs for the other types.
     */
    private val passedQuestionList by lazy { intent.getSerializableExtra(QUESTION_LIST) as ArrayList<WordQuestion> }

    private val unitName by lazy { intent.getStringExtra(UNIT_NAME) }

    internal val questionList by lazy { arrayListOf<WordQuestion>() }
    private val sounder by lazy { WordSounder() }

    /**
     * Lazy so it wraps questionList only after initData has filled it.
     */
    val adapter by lazy { DetectionPagerAdapter(this, questionList, sounder) }
    private val complete by lazy { DetectionComplete() }

    private var haveFinish = false

    var rightCount: Int = 0

    /**
     * Shared by reference with complete through getCompleteBody, so later answers also show up in
     * an already built body.
     */
    val wordList by lazy { arrayListOf<WordStateBean>() }//记录检测结果，用于生成DetectionComplete

    override val presenter: DetectionPresenter = DetectionPresenter(this)

    override val layoutResId: Int get() {
        return R.layout.activity_detection
    }

    override fun configView() {
        setSupportActionBar(tb_detection)

        tb_detection.setNavigationOnClickListener {
            onBackPressed()
        }
        tv_title.text = getTitleStr()
        vp_detection.pageMargin = 50
        vp_detection.setPageTransformer(true, ZoomOutPageTransformer())

        // Only type 4 shows the progress row, though the answer handlers update sb_progress for
        // every type.
        if (type == 4)
            setProgress()
    }

    private fun setProgress() {
        ll_progress.visibility = View.VISIBLE
        sb_progress.max = passedQuestionList.size
        sb_progress.progress = 0
        tv_index.text = "0"
        tv_total.text = "/${passedQuestionList.size}"
    }

    override fun onError(message: String) {
    }

    override fun onBackPressed() {
        // An unfinished wrong-word session is reported before closing; the activity finishes in
        // both the success and the failure callback.
        if (type == 3 && !haveFinish) {
            postProgress()
        } else {
            finish()
        }
    }

    private fun getTitleStr() = when (type) {
        1 -> "学前检测"
        2 -> "单词复习"
        3 -> "错词本"
        4 -> unitName
        else -> "s"
    }

    override fun initData() {// 加载检测题目
        when (type) {
            1, 2 ->
                presenter.getQuestions(catalogId, type) {
                    questionList.addAll(it)
                    initQuestions()
                }
            3, 4 -> {
                questionList.addAll(passedQuestionList)
                initQuestions()
            }

        }

    }

    private fun initQuestions() {

        vp_detection.adapter = adapter
        adapter.setItemChooseListener(object : DetectionPagerAdapter.OnItemChooseListener {
            override fun onItemChoose(id: String, isCorrect: Boolean) {
                if (isCorrect) {
                    rightCount++
                    wordList.add(WordStateBean(id, "1"))
                } else
                    wordList.add(WordStateBean(id, "0"))
                // The delay keeps the answered page on screen for 1000 ms before moving on.
                vp_detection.postDelayed({
                    // 复习和错词本答错时先进入单词详情，返回后再翻页
                    if ((type != 2 && type != 3) || isCorrect) {
                        // On the last page the session completes instead of advancing, so the bar
                        // stops one short of its max. For example, with 5 questions it reads 4
                        // when the fifth answer completes.
                        if (vp_detection.currentItem == questionList.size - 1)
                            detectionComplete()
                        else {
                            vp_detection.currentItem = vp_detection.currentItem + 1
                            sb_progress.progress = sb_progress.progress + 1
                            // Shows the new page index, which equals the number of questions
                            // answered. After the first answer of 5 it reads "1" against "/5".
                            tv_index.text = vp_detection.currentItem.toString()

                        }
                    } else {
                        startActivityForResult<WordDetailActivity>(
                            100, WordDetailActivity.ID to id,
                            WordDetailActivity.IS_NEXT to true
                        )
                    }

                }, 1000)
            }

        })
        // onPageSelected does not fire for the initial page, so the first question's pronunciation
        // is played here.
        if (SpUtil.isPlay && questionList.isNotEmpty() && questionList[0].tag == "英译汉") {
            sounder.playUrl(questionList[0].pronunciationUrl)
        }
        vp_detection.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Indexes questionList without a bounds check; positions come from the adapter
                // built on the same list.
                if (SpUtil.isPlay && questionList[position].tag == "英译汉") {
                    sounder.playUrl(questionList[position].pronunciationUrl ?: "")
                }
            }
        })
    }

    internal fun detectionComplete() {//检测完成
        // Set before finishing so that onBackPressed no longer posts progress for this session.
        haveFinish = true
        when (type) {
            1 -> startActivity<PreCompleteActivity>(
                PreCompleteActivity.RIGHT to rightCount,
                PreCompleteActivity.TOTAL to questionList.size,
                PreCompleteActivity.ID to catalogId
            )
            2 -> startActivity<ReviewCompleteActivity>(
                ReviewCompleteActivity.RIGHT to rightCount,
                ReviewCompleteActivity.TOTAL to questionList.size,
                ReviewCompleteActivity.ID to catalogId,
                ReviewCompleteActivity.BODY to getCompleteBody()
            )
            3 -> startActivity<WrongCompleteActivity>(
                WrongCompleteActivity.RIGHT to rightCount,
                WrongCompleteActivity.TOTAL to questionList.size,
                WrongCompleteActivity.BODY to getCompleteBody()
            )
            4 -> startActivity<UnitCompleteActivity>(
                UnitCompleteActivity.RIGHT to rightCount,
                UnitCompleteActivity.TOTAL to questionList.size,
                UnitCompleteActivity.NAME to unitName
            )
        }
        finish()
    }

    private fun getCompleteBody(): DetectionComplete {
        complete.wordList = wordList
        // groupId is set only when the intent carried a catalogId; otherwise it keeps whatever
        // value DetectionComplete holds.
        catalogId?.apply {
            complete.groupId = this
        }
        return complete
    }

    /**
     * Both the request code and the path match the delayed handler in initQuestions. Any return
     * from WordDetailActivity advances the page, whatever the resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                if (vp_detection.currentItem == questionList.size - 1)
                    detectionComplete()
                else {
                    vp_detection.currentItem = vp_detection.currentItem + 1
                    sb_progress.progress = sb_progress.progress + 1
                    tv_index.text = vp_detection.currentItem.toString()
                }
            }
        }
    }

    private fun postProgress() {
        // Sends the partial answers with the fixed value 3, which matches the wrong-word type that
        // calls this.
        presenter.complete(getCompleteBody(), 3, { finish() }, { finish() })
    }

    /**
     * Intent extra keys. The caller must supply TYPE, plus ID for types 1 and 2, QUESTION_LIST for
     * types 3 and 4, and UNIT_NAME for type 4.
     */
    companion object {
        val ID = "catalogId"
        val TYPE = "type"
        val QUESTION_LIST = "questionList"
        val UNIT_NAME = "unitName"

    }
}
