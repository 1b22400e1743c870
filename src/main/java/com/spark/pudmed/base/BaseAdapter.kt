/*
 * A generic RecyclerView adapter that owns its item list and maps each position to one of three
 * view types: a row, a single empty placeholder or a trailing footer. Callers change data only
 * through setData, addData, remove and clear, and each ends with a full notifyDataSetChanged.
 * Subclasses build rows in convertView and bind them in convert, and may override the footer and
 * empty hooks. The more flag, set by callers, decides whether binding the footer calls loadMore.
 */
package com.spark.pudmed.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Rows from convertView/convert; with hasEmpty an empty view stands in for no data; with hasFooter
 * a footer follows the rows, and with hasLoadMore binding it calls loadMore while setMore(true).
 */
abstract class BaseAdapter<T>(private val hasFooter: Boolean = false, private val hasEmpty: Boolean = false,
                              private val footerHasHeight: Boolean = true, private val hasLoadMore: Boolean = false) :
        RecyclerView.Adapter<ViewHolder>() {
    /**
     * Set to the parent's context in every onCreateViewHolder, so it stays null until the first
     * view holder is made.
     */
    var mContext: Context? = null
    val data = mutableListOf<T>()
    val dataCount get() = data.size
    private var more = false

    abstract fun convertView(context: Context): View

    abstract fun convert(holder: ViewHolder, item: T)

    open fun footerView(context: Context): View = TextView(context)

    open fun loadMore(holder: ViewHolder) {}

    open fun emptyView(context: Context): View = FrameLayout(context)

    open fun empty(holder: ViewHolder) {}

    fun setMore(more: Boolean) {
        this.more = more
    }

    fun setData(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    /**
     * position defaults to the end; a position outside 0..data.size makes addAll throw
     * IndexOutOfBoundsException before any notify.
     */
    fun addData(list: List<T>?, position: Int = data.size) {
        list?.let { data.addAll(position, it) }
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    fun clear() = setData(null)

    /**
     * Worked counts: empty data gives 1 with hasEmpty (the placeholder) and 0 without; three items
     * give 4 with hasFooter and 3 without. No footer slot exists while data is empty.
     */
    override fun getItemCount() = if (data.isEmpty()) (if (hasEmpty) 1 else 0) else data.size + (if (hasFooter) 1 else 0)

    /**
     * The footer check depends on getItemCount: position data.size exists only when hasFooter adds
     * a slot, so with three items position 3 is the footer.
     */
    override fun getItemViewType(position: Int) = when {
        data.isEmpty() -> EMPTY
        position == data.size -> FOOTER
        else -> ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        mContext = context
        return ViewHolder(when (viewType) {
            EMPTY -> emptyView(context)
            FOOTER -> footerView(context).apply {
                // With footerHasHeight false the footer takes zero height, yet it is still bound
                // and can still trigger loadMore.
                if (!footerHasHeight) layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            }
            else -> convertView(context)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM -> convert(holder, data[position])
            EMPTY -> empty(holder)
            // Loading the next page is driven by binding: it fires every time the footer is bound
            // while more is true, so callers clear more once the last page has arrived.
            FOOTER -> if (hasLoadMore && more) loadMore(holder)
        }
    }

    companion object {
        private const val ITEM = 0
        private const val FOOTER = 1
        private const val EMPTY = 2
    }
}

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun getView(id: Int): View = itemView.findViewById(id)

    fun setText(id: Int, text: CharSequence?) = apply { (getView(id) as TextView).text = text }

    fun setVisible(id: Int, visibility: Int) = apply { getView(id).visibility = visibility }

    fun setSelected(id: Int, selected: Boolean) = apply { getView(id).isSelected = selected }

    fun setOnClickListener(id: Int, listener: (View) -> Unit) = apply { getView(id).setOnClickListener(listener) }
}
