/*
 * Builds the "mine" screen's view tree in code with the Anko DSL. The screen has a primary-colored
 * bar with a message icon, a 150 dp profile row with avatar and nickname, and a list of white 44
 * dp rows. While createView runs, the avatar, message, nickname and two toggle image views are
 * stored in notNull-delegated properties, so reading any of them before createView has run throws
 * IllegalStateException. Rows that need handling get resource ids for lookup elsewhere. The two
 * toggles take their starting state from SpUtil.isPlay and SpUtil.isPush.
 */
package com.spark.pudmed.ui.mine

import android.app.Fragment
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseFragmentComponent
import com.spark.pudmed.utlis.SpUtil
import kotlin.properties.Delegates
import org.jetbrains.anko.*

class MineComponent : BaseFragmentComponent {

    /**
     * 头像
     */
    var headView: ImageView by Delegates.notNull()

    /**
     * 消息
     */
    var messageView: ImageView by Delegates.notNull()

    /**
     * 自动播放
     */
    var ivPlay: ImageView by Delegates.notNull()

    /**
     * 是否接受推送
     */
    var ivPush: ImageView by Delegates.notNull()

    /**
     * 昵称
     */
    var nicknameView: TextView by Delegates.notNull()


    // Returns the root built inside the AnkoContext, and assigns the five view properties as a
    // side effect of building it.
    override fun createView(ui: AnkoContext<Fragment>): View = with(ui) {
        // The root fills its parent, and its children stack top to bottom in the order they are
        // declared.
        verticalLayout {
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            //头部
            linearLayout {
                backgroundResource = R.color.colorPrimary
                // A zero-width space with weight 1 takes all leftover width in the bar, which
                // pushes the message icon against the right padding.
                space().lparams(
                    width = 0,
                    height = wrapContent,
                    weight = 1f
                )
                // The icon sits 25.5 dp from the right edge, and it is as tall as the 44 dp bar
                // because its height is matchParent.
                rightPadding = dip(25.5f)
                //消息
                messageView = imageView {
                    id = R.id.message

                    imageResource = R.drawable.ic_message
                }.lparams(
                    width = wrapContent,
                    height = matchParent
                )
            }.lparams(
                width = matchParent,
                height = dip(44)
            )

            // The profile row shares the bar's background color, so the two read as one colored
            // header 194 dp tall (44 + 150).
            linearLayout {
                id = R.id.my
                backgroundResource = R.color.colorPrimary
                gravity = Gravity.CENTER_VERTICAL
                horizontalPadding = dip(15.5f)
                //头像
                headView = imageView {
                    imageResource = R.mipmap.user_header
                }.lparams(
                    width = dip(76.5f),
                    height = dip(76.5f)
                )

                //昵称
                nicknameView = textView {
                    text = "昵称"
                    textSize = 16f
                    // Adds 13.5 dp of extra spacing to each line with a multiplier of 1, so a
                    // wrapped nickname gets taller lines instead of scaled ones.
                    setLineSpacing(dip(13.5f).toFloat(), 1f)
                    textColor = resources.getColor(R.color.color_white)
                    // The arrow is drawn at the end of the text view. Because the view is
                    // matchParent wide, the arrow sits at the row's right edge rather than right
                    // after the text.
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right_header, 0)
                }.lparams(width = matchParent, height = wrapContent) {
                    // The margin separates the nickname from the 76.5 dp avatar; padding on the
                    // row sets the outer 15.5 dp inset.
                    leftMargin = dip(13.5f)
                }
            }.lparams(
                width = matchParent,
                height = dip(150)
            )

            //间距
            space().lparams(
                width = wrapContent,
                height = dip(10)
            )
            //单词本
            textView(text = "单词本") {
                id = R.id.new_words
                horizontalPadding = dip(15.5f)
                textSize = 14f
                textColor = resources.getColor(R.color.color_333333)
                gravity = Gravity.CENTER_VERTICAL
                backgroundResource = R.color.color_white
                // Puts the icon at the start and the arrow at the end, with 17 dp between each
                // drawable and the text.
                setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_word, 0, R.mipmap.ic_right, 0)
                compoundDrawablePadding = dip(17)
            }.lparams(
                width = matchParent,
                height = dip(44)
            )

            //间距
            space().lparams(
                width = wrapContent,
                height = dip(10)
            )


            // SHOW_DIVIDER_MIDDLE draws the divider only between children, so the five rows below
            // get four dividers and none at the top or bottom.
            verticalLayout {
                dividerDrawable = resources.getDrawable(R.drawable.divider)
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE

                //我的进步
                textView(text = "我的进步") {
                    id = R.id.progress
                    horizontalPadding = dip(15.5f)
                    textSize = 14f
                    textColor = resources.getColor(R.color.color_333333)
                    gravity = Gravity.CENTER_VERTICAL
                    backgroundResource = R.color.color_white
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_progress, 0, R.mipmap.ic_right, 0)
                    compoundDrawablePadding = dip(17)
                }.lparams(
                    width = matchParent,
                    height = dip(44)
                )

                //账户与安全
                textView(text = "账户与安全") {
                    id = R.id.safe
                    horizontalPadding = dip(15.5f)
                    textSize = 14f
                    textColor = resources.getColor(R.color.color_333333)
                    gravity = Gravity.CENTER_VERTICAL
                    backgroundResource = R.color.color_white
                    setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_safe, 0, R.mipmap.ic_right, 0)
                    compoundDrawablePadding = dip(17)
                }.lparams(
                    width = matchParent,
                    height = dip(44)
                )

                //自动播放读音
                linearLayout {
                    id = R.id.play

                    gravity = Gravity.CENTER_VERTICAL
                    horizontalPadding = dip(15.5f)
                    backgroundResource = R.color.color_white
                    // A zero width with weight 1 lets the label take everything but the fixed 50
                    // dp toggle, keeping the toggle right-aligned.
                    textView(text = "自动播放读音") {
                        textSize = 14f
                        gravity = Gravity.CENTER_VERTICAL
                        textColor = resources.getColor(R.color.color_333333)
                        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_play, 0, 0, 0)
                        compoundDrawablePadding = dip(17)
                    }.lparams(
                        width = 0,
                        height = wrapContent,
                        weight = 1f
                    )

                    ivPlay = imageView {
                        // The preference is read once when the view is built. Later changes to
                        // SpUtil.isPlay are not reflected here unless something updates the view.
                        isSelected = SpUtil.isPlay
                        // Scale type follows the selection, so the knob image sits at the right
                        // end of the 50x30 dp track when selected and at the left end when not
                        // (true gives FIT_END, false gives FIT_START).
                        scaleType =
                            if (isSelected) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
                        backgroundResource = R.drawable.bg_push_play
                        // View.setElevation exists only from API 21, so older devices skip the 1
                        // dp shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            elevation = dip(1).toFloat()
                        imageResource = R.drawable.ic_push
                    }.lparams(
                        width = dip(50),
                        height = dip(30)
                    )

                }.lparams(
                    width = matchParent,
                    height = dip(44)
                )

                //是否接受推送
                linearLayout {
                    id = R.id.push

                    gravity = Gravity.CENTER_VERTICAL
                    horizontalPadding = dip(15.5f)
                    backgroundResource = R.color.color_white
                    textView(text = "是否接受推送") {
                        textSize = 14f
                        gravity = Gravity.CENTER_VERTICAL
                        textColor = resources.getColor(R.color.color_333333)
                        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_push, 0, 0, 0)
                        compoundDrawablePadding = dip(17)
                    }.lparams(
                        width = 0,
                        height = wrapContent,
                        weight = 1f
                    )

                    // This uses the same pattern as ivPlay, with state from SpUtil.isPush. Setting
                    // elevation before the background makes no visual difference.
                    ivPush = imageView {
                        isSelected = SpUtil.isPush
                        scaleType =
                            if (isSelected) ImageView.ScaleType.FIT_END else ImageView.ScaleType.FIT_START
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            elevation = dip(1).toFloat()
                        backgroundResource = R.drawable.bg_push_play
                        imageResource = R.drawable.ic_push
                    }.lparams(
                        width = dip(50),
                        height = dip(30)
                    )

                }.lparams(
                    width = matchParent,
                    height = dip(44)
                )

                //版权号
                linearLayout {
                    // The row has no id, so it is display-only and is not looked up like the other
                    // rows.
                    gravity = Gravity.CENTER_VERTICAL
                    horizontalPadding = dip(15.5f)
                    backgroundResource = R.color.color_white
                    textView(text = "版权号") {
                        textSize = 14f
                        gravity = Gravity.CENTER_VERTICAL
                        textColor = resources.getColor(R.color.color_333333)
                        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_copyright, 0, 0, 0)
                        compoundDrawablePadding = dip(17)
                    }.lparams(
                        width = 0,
                        height = wrapContent,
                        weight = 1f
                    )

                    // The block's assignment runs after the constructor argument, so the view ends
                    // up showing "1.0", in a smaller, greyer 13 sp font with 8 dp side padding.
                    textView(text = "v1.0") {
                        textSize = 13f
                        text = "1.0"
                        textColor = resources.getColor(R.color.color_666666)
                        horizontalPadding = dip(8)
                    }
                }.lparams(
                    width = matchParent,
                    height = dip(44)
                )
            }


        }

    }

}
