// Stand-in for com.chad.library.adapter.base.BaseQuickAdapter (BaseRecyclerViewAdapterHelper 2.x, not served by any
// registry): the members the app calls. Data rows first, then one footer row holding the footer views.
package com.chad.library.adapter.base

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.LinearLayout

abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(private val mLayoutResId: Int, data: List<T>?) :
        RecyclerView.Adapter<VH>() {
    constructor(layoutResId: Int) : this(layoutResId, null)
    constructor(data: List<T>?) : this(0, data)

    companion object {
        const val FOOTER_VIEW = 0x00000333
    }

    protected lateinit var mContext: Context
    var data: List<T> = data ?: ArrayList()
        private set
    private var mFooterLayout: LinearLayout? = null

    protected abstract fun convert(helper: VH?, item: T?)

    /** Builds a row from the layout id; subclasses that build rows in code override it. */
    @Suppress("UNCHECKED_CAST")
    protected open fun onCreateDefViewHolder(parent: ViewGroup?, viewType: Int): VH =
            BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false)) as VH

    fun setNewData(data: List<T>?) {
        this.data = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = data.getOrNull(position)

    fun getFooterLayoutCount(): Int = if ((mFooterLayout?.childCount ?: 0) > 0) 1 else 0

    fun addFooterView(footer: View): Int {
        val layout = mFooterLayout ?: LinearLayout(footer.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mFooterLayout = this
        }
        layout.addView(footer)
        if (layout.childCount == 1) notifyItemInserted(data.size)
        return layout.childCount - 1
    }

    /**
     * Unlike the library, this stub has no header, empty-view or load-more rows: the count is the
     * data rows plus one footer row once any footer view is added.
     */
    override fun getItemCount(): Int = data.size + getFooterLayoutCount()

    override fun getItemViewType(position: Int): Int = if (position < data.size) 0 else FOOTER_VIEW

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        mContext = parent.context
        if (viewType == FOOTER_VIEW) {
            val footer = mFooterLayout!!
            (footer.parent as? ViewGroup)?.removeView(footer)
            return BaseViewHolder(footer) as VH
        }
        return onCreateDefViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType != FOOTER_VIEW) convert(holder, getItem(position))
    }
}
