/*
 * Builds one scrolling quiz page for each WordQuestion, for use in a ViewPager. Each page shows
 * the question text rendered from HTML, a sound button that appears only for one tag value, and
 * three option rows, A to C. instantiateItem adds the page to the container and returns that same
 * view, which isViewFromObject compares by identity and destroyItem removes. On each page only the
 * first tapped option is graded: the tapped row is recolored and the result goes to the listener
 * set through setItemChooseListener.
 */
package com.spark.pudmed.ui.detection.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.bean.WordQuestion
import com.spark.pudmed.utlis.WordSounder
import org.jetbrains.anko.*

class DetectionPagerAdapter(val context: Context, private val words:List<WordQuestion>, private val sound: WordSounder) : PagerAdapter() {

    // Pages are keyed by their own root view, so this holds only because instantiateItem returns
    // the very ScrollView it added.
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    // There is one page per question, so an empty list gives a pager with no pages.
    override fun getCount(): Int = words.size

    // This stays null until setItemChooseListener runs. Taps made before then are still graded and
    // recolored, but nothing is reported.
    private var listener: OnItemChooseListener? = null

    fun setItemChooseListener(listener: OnItemChooseListener){
        this.listener = listener
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Anko builds the page on the adapter's context. Every closure below captures position, so
        // each listener reads the same question it was built for.
        val view = context.scrollView {
            // only the first chosen option of a page is evaluated
            var answered = false
            background = resources.getDrawable(R.drawable.shape_whit_corner)
            // The page attaches itself to the container before its children are built, as
            // PagerAdapter requires; destroyItem reverses this.
            container.addView(this)
            linearLayout {
                orientation = LinearLayout.VERTICAL
                bottomPadding = context.dip(30)
                gravity = Gravity.CENTER_HORIZONTAL
                textView {
                    id = R.id.tv_name

                    // content is parsed as HTML, so markup in it is rendered as styling rather
                    // than shown as text.
                    text = Html.fromHtml(words[position].content)
                    textSize = 25f
                    textColor = resources.getColor(R.color.text_black)

                }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = context.dip(15)
                    rightMargin = context.dip(15)
                    topMargin = context.dip(50)
                }
                imageView{
                    setImageDrawable(resources.getDrawable(R.drawable.ic_sound))
                    // The sound button shows only when tag equals this exact string. For any other
                    // tag, including null, it is GONE and takes no layout space.
                    visibility = if (words[position].tag=="英译汉") View.VISIBLE else View.GONE
                    setOnClickListener {
                        // If pronunciationUrl is null, the tap does nothing.
                        words[position].pronunciationUrl?.let { sound.playUrl(it) }
                    }
                }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = dip(5)
                }
                // The three option rows differ only in their label and in the letter compared
                // against answer.
                verticalLayout {
                    textView{
                        leftPadding = dip(20)
                        text = "A  ${words[position].optionA}"
                        textSize = 17f
                        background = resources.getDrawable(R.drawable.shape_detection_item)
                        gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

                        setOnClickListener {
                            // answered lives in this page's closure. A page rebuilt after
                            // destroyItem starts unanswered again and can report the same wordId a
                            // second time.
                            if (!answered){
                                answered = true
                                // Comparing after toUpperCase makes a lowercase answer such as "a"
                                // match option A. With a null answer the listener is not called
                                // and the background is set to null, but answered is already set,
                                // so the page accepts no further choice.
                                background = words[position].answer?.toUpperCase()?.let { it == "A" }.let { isCorrect ->
                                    isCorrect?.let {

                                        // wordId must be non-null whenever answer is non-null,
                                        // because !! throws otherwise.
                                        listener?.onItemChoose(words[position].wordId!!,it)
                                        // Example: answer "b" and a tap on A gives "B" == "A",
                                        // which is false. The listener receives false and only row
                                        // A turns to the wrong drawable; row B is not highlighted.
                                        if (it) resources.getDrawable(R.drawable.shape_detection_item_right)
                                        else resources.getDrawable(R.drawable.shape_detection_item_wrong)
                                    }

                                }

                            }

                        }
                    }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,context.dip(40)).apply {
                        leftMargin = context.dip(25)
                        rightMargin = context.dip(25)
                        topMargin = context.dip(25)
                    }

                    textView{
                        leftPadding = dip(20)
                        text = "B  ${words[position].optionB}"
                        textSize = 17f
                        background = resources.getDrawable(R.drawable.shape_detection_item)
                        gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

                        setOnClickListener {
                            if (!answered){
                                answered = true
                                // Same logic as row A with the letter B: the first tap marks the
                                // page answered, whatever the result.
                                background = words[position].answer?.toUpperCase()?.let { it == "B"}.let { isCorrect ->
                                    isCorrect?.let {
                                        listener?.onItemChoose(words[position].wordId!!,it)
                                        if (it) resources.getDrawable(R.drawable.shape_detection_item_right)
                                        else resources.getDrawable(R.drawable.shape_detection_item_wrong)
                                    }
                                }
                            }
                        }
                    }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,context.dip(40)).apply {
                        leftMargin = context.dip(25)
                        rightMargin = context.dip(25)
                        topMargin = context.dip(25)
                    }

                    textView{
                        leftPadding = dip(20)
                        text = "C  ${words[position].optionC}"
                        textSize = 17f
                        background = resources.getDrawable(R.drawable.shape_detection_item)
                        gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

                        setOnClickListener {
                            if (!answered){
                                answered = true
                                // Same logic as row A with the letter C. A question with an answer
                                // outside A to C marks every choice as wrong.
                                background = words[position].answer?.toUpperCase()?.let { it == "C" }.let { isCorrect ->
                                    isCorrect?.let {
                                        listener?.onItemChoose(words[position].wordId!!,it)
                                        if (it) resources.getDrawable(R.drawable.shape_detection_item_right)
                                        else resources.getDrawable(R.drawable.shape_detection_item_wrong)
                                    }

                                }

                            }
                        }

                    }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,context.dip(40)).apply {
                        leftMargin = context.dip(25)
                        rightMargin = context.dip(25)
                        topMargin = context.dip(25)
                    }
                }.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    // This margin separates the option block from the sound button, or from the
                    // question text when the button is GONE.
                    topMargin = dip(50)
                }
            }.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        // This returns the view already attached at the top of the builder, and it is also the key
        // object passed back to destroyItem.
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem always returns a View.
        container.removeView(`object` as View)
    }

    // onItemChoose is called at most once per built page, on the first tap, and only when the
    // question has a non-null answer.
    interface OnItemChooseListener {
        /**
         * isCorrect is true only when the chosen letter equals the word's answer.
         */
        fun onItemChoose(id:String,isCorrect:Boolean)
    }
}
