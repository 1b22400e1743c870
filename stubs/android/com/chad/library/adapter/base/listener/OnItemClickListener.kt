// Stand-in for com.chad.library.adapter.base.listener.OnItemClickListener (BaseRecyclerViewAdapterHelper 2.x, not
// served by any registry): an item-touch listener that turns a tap on a data row into onSimpleItemClick.
package com.chad.library.adapter.base.listener

import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

abstract class OnItemClickListener : RecyclerView.OnItemTouchListener {
    private var detector: GestureDetector? = null
    private var recyclerView: RecyclerView? = null

    abstract fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int)

    /**
     * Only single taps on data rows are reported; unlike the library's click listener, this stub
     * has no long-press, child-view click or pressed-state handling.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (recyclerView !== rv) {
            recyclerView = rv
            detector = GestureDetector(rv.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(ev: MotionEvent): Boolean {
                    val child = rv.findChildViewUnder(ev.x, ev.y) ?: return false
                    val adapter = rv.adapter as? BaseQuickAdapter<*, *> ?: return false
                    val position = rv.getChildAdapterPosition(child)
                    // Footer rows are not items.
                    if (position == RecyclerView.NO_POSITION || position >= adapter.data.size) return false
                    onSimpleItemClick(adapter, child, position)
                    return true
                }
            })
        }
        detector!!.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
