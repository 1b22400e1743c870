/*
 * Shows WrongWord items as a timeline grouped by date, where consecutive rows with equal date()
 * form one run. The first row of a run shows the date header with a run-wide selector, and later
 * rows show a thin divider instead. convertView builds each row in code and convert fills it,
 * reading the neighbouring rows in data to choose the header, divider and background. In delete
 * mode, turned on through setDelete, selectors replace the timeline lines: tapping a name toggles
 * one item, tapping a header toggles the whole run, and each change is reported through
 * onSelectedAllChange. getSelected and notifyDataDelete then read and drop the selected items,
 * while type only picks the empty-list message.
 */
package com.spark.pudmed.ui.mine.words

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import com.spark.pudmed.bean.RemoveCollection
import com.spark.pudmed.bean.WrongWord
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * click receives an item tapped outside delete mode; onSelectedAllChange receives true when every
 * item in data is selected and false as soon as one is not.
 */
class WordsAdapter(private val click: (WrongWord) -> Unit, private val onSelectedAllChange: (Boolean) -> Unit) :
        BaseAdapter<WrongWord>(false, true) {


    /***
     * 类型 0 是错误单词   1 是收藏单词
     */
    private var type = 0

    /***
     * 是否是删除状态
     */
    private var isDelete = false

    /**
     * A row's look depends on the rows before and after it as well as its own item, so changing
     * one item can require other rows to be rebound.
     */
    override fun convert(holder: ViewHolder, item: WrongWord) {
        holder.setText(R.id.time, item.date())
                .setText(R.id.tv_name, item.name)
                .setSelected(R.id.selector_name, item.isSelected)
                .setSelected(R.id.selector_time, isSelected(holder.layoutPosition))

        // In delete mode a name tap flips only this item, and notifyDataSetChanged is used instead
        // of a single-row update because the run's header row shows the run-wide state and must be
        // rebound too.
        holder.setOnClickListener(R.id.tv_name, {
            if (isDelete) {
                item.isSelected = !item.isSelected
                notifyDataSetChanged()
                isSelectedAll()
            } else {
                click(item)
            }
        }).setOnClickListener(R.id.selector_name, {
            if (isDelete) {
                item.isSelected = !item.isSelected
                notifyDataSetChanged()
                isSelectedAll()
            }
        }).setOnClickListener(R.id.layout_top, {
            // A header tap clears the whole run if every item in it is already selected, otherwise
            // it selects the whole run; with three items and two selected, isSelected returns
            // false, so all three become selected.
            if (isDelete) {
                item.isSelected = !isSelected(holder.layoutPosition)
                selected(holder.layoutPosition, item.isSelected)
                isSelectedAll()
            }
        })

        // A row whose date equals the previous row's continues a run, so it hides the header and
        // shows the 1dp divider; position 0 always starts a run.
        if (holder.layoutPosition > 0 && item.date() == data[holder.layoutPosition - 1].date()) {
            holder.setVisible(R.id.layout_top, View.GONE).setVisible(R.id.layout_center, View.VISIBLE)
        } else {
            holder.setVisible(R.id.layout_top, View.VISIBLE).setVisible(R.id.layout_center, View.GONE)
        }

        // The position check keeps position + 1 from being read past dataCount - 1. A row followed
        // by the same date gets the centre background; the last row of a run gets the bottom one.
        if (holder.layoutPosition != dataCount - 1 && item.date() == data[holder.layoutPosition + 1].date()) {
            holder.getView(R.id.tv_name).setBackgroundResource(R.drawable.bg_word_center)
        } else {
            holder.getView(R.id.tv_name).setBackgroundResource(R.drawable.bg_word_bottom)
        }
        // Delete mode swaps the timeline line columns for the selector columns in all three parts
        // of the row.
        if (isDelete) {//是删除状态
            holder.setVisible(R.id.fl_left_line, View.GONE)
                    .setVisible(R.id.fl_left_line_time, View.GONE)
                    .setVisible(R.id.fl_left_line_name, View.GONE)
                    .setVisible(R.id.fl_left_selector_time, View.VISIBLE)
                    .setVisible(R.id.fl_left_selector_name, View.VISIBLE)
        } else {
            holder.setVisible(R.id.fl_left_line, View.VISIBLE)
                    .setVisible(R.id.fl_left_line_time, View.VISIBLE)
                    .setVisible(R.id.fl_left_line_name, View.VISIBLE)
                    .setVisible(R.id.fl_left_selector_time, View.GONE)
                    .setVisible(R.id.fl_left_selector_name, View.GONE)
        }
    }

    /**
     * Reports false at the first unselected item and true only if none is found; with empty data
     * no callback fires at all.
     */
    private fun isSelectedAll() {
        //判断是否全选
        if (data.isNotEmpty()) {//没有数据就不判断了
            for (item in data) {//判断是否全都被选择了
                if (!item.isSelected) {
                    onSelectedAllChange(false)
                    return
                }
            }
            onSelectedAllChange(true)
        }
    }

    /***
     * 全选
     */
    fun selectedAll(selected: Boolean) {
        // Rebinds every row so the header selectors follow, but does not call onSelectedAllChange
        // itself.
        for (item in data) {
            item.isSelected = selected
        }
        notifyDataSetChanged()
    }


    /***
     * 获取选中的数据
     */
    fun getSelected(): List<RemoveCollection> {
        // Items with a null wordId are skipped, so the result can be shorter than the number of
        // selected rows.
        return data
                .filter { it.isSelected }
                .mapNotNull { it.wordId?.let { wordId -> RemoveCollection(wordId) } }
    }

    /***
     * 更新数据删除   首先删除数据  在刷新
     */
    fun notifyDataDelete() {
        // filter builds a separate list first, so removing from data inside forEach never changes
        // the list being iterated; a full refresh follows because removing rows can change which
        // rows start a run.
        data.filter { it.isSelected }
                .forEach { data.remove(it) }
        //清除了 选择记录  界面更新
        notifyDataSetChanged()
    }

    /**
     * Sets this row, then spreads the same state backward through selectBackward and forward
     * through selectForward while neighbours share the date. Each touched row is notified, and
     * recursion depth grows with the run length.
     */
    private fun selected(position: Int, isSelected: Boolean) {
        data[position].isSelected = isSelected
        notifyItemChanged(position)
        if (position > 0 && data[position].date() == data[position - 1].date()) {
            selectBackward(position - 1, isSelected)
        }
        if (position < dataCount - 1 && data[position].date() == data[position + 1].date()) {
            selectForward(position + 1, isSelected)
        }
    }

    /**
     * Walks toward the end of the list, setting and notifying each row until the date changes or
     * the last row is reached.
     */
    private fun selectForward(position: Int, isSelected: Boolean) {
        data[position].isSelected = isSelected
        notifyItemChanged(position)
        if (position < dataCount - 1 && data[position].date() == data[position + 1].date()) {
            selectForward(position + 1, isSelected)
        }
    }

    /**
     * Walks toward the start of the list, setting and notifying each row until the date changes or
     * position 0 is reached.
     */
    private fun selectBackward(position: Int, isSelected: Boolean) {
        data[position].isSelected = isSelected
        notifyItemChanged(position)
        if (position > 0 && data[position].date() == data[position - 1].date()) {
            selectBackward(position - 1, isSelected)
        }
    }

    /**
     * Returns true only when every item in this row's contiguous same-date run is selected; for a
     * run at positions 2 to 4 with row 3 unselected, isSelected(2) passes row 2, finds no earlier
     * match and then gets false from isSelectedForward(3).
     */
    private fun isSelected(position: Int): Boolean {
        return when {
            //选中
            !data[position].isSelected -> false
            // For a row in the middle of a run both directions must hold, and the forward check
            // runs only if the backward one passed.
            position > 0 && data[position].date() == data[position - 1].date() -> if (!isSelectedBackward(position - 1)) {
                false
            } else if (position < dataCount - 1 && data[position].date() == data[position + 1].date()) isSelectedForward(position + 1) else true
            position < dataCount - 1 && data[position].date() == data[position + 1].date() -> return isSelectedForward(position + 1)
            else -> true
        }
    }

    /**
     * Returns false at the first unselected row going backward, and true once the start of the run
     * or of the list is reached.
     */
    private fun isSelectedBackward(position: Int): Boolean {
        return when {
            //选中
            !data[position].isSelected -> false
            position > 0 && data[position].date() == data[position - 1].date() -> isSelectedBackward(position - 1)
            else -> true
        }
    }

    /**
     * Returns false at the first unselected row going forward, and true once the end of the run or
     * of the list is reached.
     */
    private fun isSelectedForward(position: Int): Boolean {
        return when {
            //选中
            !data[position].isSelected -> false
            position < dataCount - 1 && data[position].date() == data[position + 1].date() -> isSelectedForward(position + 1)
            else -> true
        }
    }

    /**
     * Rebinds every row so convert swaps lines and selectors; the items' selection flags are left
     * as they are.
     */
    fun setDelete(isDelete: Boolean) {
        this.isDelete = isDelete
        notifyDataSetChanged()
    }

    /**
     * The ids set here are the ones convert looks up, so renaming or removing a view means
     * changing convert too. The row stacks a 40dp date header, a 1dp divider and a 47dp name row,
     * and each part starts with a 10dp timeline column.
     */
    override fun convertView(context: Context): LinearLayout {
        return with(context) {
            verticalLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                leftPadding = dip(15)
                rightPadding = dip(30)
                // View elevation exists only from API 21, so older devices get a row without a
                // shadow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    elevation = dip(5).toFloat()
                }
                linearLayout {
                    id = R.id.layout_top
                    frameLayout {
                        id = R.id.fl_left_line_time
                        view {
                            backgroundResource = R.color.color_17c8ce
                        }.layoutParams = FrameLayout.LayoutParams(dip(1), matchParent).apply {
                            gravity = Gravity.CENTER
                        }
                        view {
                            // The dot sits at the bottom of the header's timeline column, level
                            // with the date text, which is also aligned to the bottom.
                            backgroundResource = R.drawable.ic_ffda44_dot
                        }.layoutParams = FrameLayout.LayoutParams(dip(10), dip(10)).apply {
                            gravity = Gravity.BOTTOM
                            bottomMargin = dip(7)
                        }
                    }.layoutParams = LinearLayout.LayoutParams(dip(10), matchParent).apply {
                        leftMargin = dip(12)
                    }
                    // This 16dp selector column is hidden outside delete mode, and in delete mode
                    // it takes the timeline column's place.
                    frameLayout {
                        id = R.id.fl_left_selector_time
                        view {
                            id = R.id.selector_time
                            backgroundResource = R.drawable.ic_selector
                        }.layoutParams = FrameLayout.LayoutParams(dip(16), dip(16)).apply {
                            gravity = Gravity.BOTTOM
                            bottomMargin = dip(4)
                        }
                    }.layoutParams = LinearLayout.LayoutParams(dip(16), matchParent).apply {
                        rightMargin = dip(6)
                    }
                    textView {
                        id = R.id.time
                        textSize = 13f
                        textColor = resources.getColor(R.color.color_999999)
                        gravity = Gravity.BOTTOM
                        bottomPadding = dip(4)
                        horizontalPadding = dip(18)
                        backgroundResource = R.drawable.bg_word_top
                    }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(25)).apply {
                        leftMargin = dip(9)
                        gravity = Gravity.BOTTOM
                    }
                }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(40))
                linearLayout {
                    id = R.id.layout_center
                    frameLayout {
                        view {
                            // Here the id is on the line view itself, not on a surrounding
                            // FrameLayout as in the other two parts, and convert hides and shows
                            // it the same way.
                            id = R.id.fl_left_line
                            backgroundResource = R.color.color_17c8ce
                        }.layoutParams = FrameLayout.LayoutParams(dip(1), matchParent).apply {
                            gravity = Gravity.CENTER
                        }
                    }.layoutParams = LinearLayout.LayoutParams(dip(10), matchParent).apply {
                        leftMargin = dip(12)
                    }
                    linearLayout {
                        horizontalPadding = dip(18)
                        backgroundResource = R.drawable.bg_word_center
                        // A grey view fills the 1dp-high container, which carries the centre card
                        // background.
                        view {
                            backgroundResource = R.color.color_e5e5e5
                        }.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                    }.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
                        leftMargin = dip(9)
                    }
                }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(1))
                linearLayout {
                    frameLayout {
                        id = R.id.fl_left_line_name
                        view {
                            backgroundResource = R.color.color_17c8ce
                        }.layoutParams = FrameLayout.LayoutParams(dip(1), matchParent).apply {
                            gravity = Gravity.CENTER
                        }
                    }.layoutParams = LinearLayout.LayoutParams(dip(10), matchParent).apply {
                        leftMargin = dip(12)
                    }
                    frameLayout {
                        id = R.id.fl_left_selector_name
                        view {
                            id = R.id.selector_name
                            backgroundResource = R.drawable.ic_selector
                        }.layoutParams = FrameLayout.LayoutParams(dip(16), dip(16)).apply {
                            gravity = Gravity.CENTER
                            topPadding = dip(2)
                        }
                    }.layoutParams = LinearLayout.LayoutParams(dip(16), matchParent).apply {
                        rightMargin = dip(6)
                    }
                    textView {
                        id = R.id.tv_name
                        textSize = 16f
                        textColor = resources.getColor(R.color.color_333333)
                        gravity = Gravity.CENTER_VERTICAL
                        horizontalPadding = dip(17)
                        backgroundResource = R.drawable.bg_word_bottom
                        // The arrow is a compound drawable on the name text, so tapping it counts
                        // as tapping tv_name.
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_right, 0)
                    }.layoutParams = LinearLayout.LayoutParams(matchParent, matchParent).apply {
                        leftMargin = dip(9)
                    }
                }.layoutParams = LinearLayout.LayoutParams(matchParent, dip(47))
            }
        }
    }


    /**
     * type only selects the empty-list message, and the rebind makes the empty view pick up the
     * new text.
     */
    fun setType(type: Int) {
        this.type = type
        notifyDataSetChanged()
    }

    override fun empty(holder: ViewHolder) {
        // Type 0 gets the wrong-word message; any other value gets the collected-word message.
        holder.setText(R.id.tv_empty, if (type == 0) "目前还没有错误单词呢！" else "你还没有收藏单词呢！")
    }

    /**
     * Centred text with the empty-list image drawn above it; empty fills in the text.
     */
    override fun emptyView(context: Context): FrameLayout {
        return with(context) {
            frameLayout {
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
                textView {
                    id = R.id.tv_empty
                    textColor = resources.getColor(R.color.color_999999)
                    textSize = 15f
                    compoundDrawablePadding = dip(21)
                    gravity = Gravity.CENTER
                    setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.bg_empty_word, 0, 0)
                }.layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent).apply {
                    gravity = Gravity.CENTER
                }
            }
        }
    }
}
