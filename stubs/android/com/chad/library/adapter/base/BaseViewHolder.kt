// Stand-in for com.chad.library.adapter.base.BaseViewHolder (BaseRecyclerViewAdapterHelper 2.x, not served by any
// registry): the members the app calls.
package com.chad.library.adapter.base

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <V : View> getView(viewId: Int): V =
            (views.get(viewId) ?: itemView.findViewById<View>(viewId).also { views.put(viewId, it) }) as V

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    /** As in the library: false makes the view INVISIBLE (it keeps its space). */
    fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
        getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }
}
