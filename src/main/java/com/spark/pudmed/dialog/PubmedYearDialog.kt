/*
 * Shows a dialog that lists years in a RecyclerView and reports the one the user taps. A tap
 * passes the item's Int to click and then dismisses the dialog. onCreate builds the list, sets it
 * as the content view and fills the adapter with the current year and the next four.
 * onAttachedToWindow then sets the window width to 286dp, clears the window background and centers
 * the window.
 */
package com.spark.pudmed.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.Window
import com.spark.pudmed.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import java.util.Calendar

class PubmedYearDialog(context: Context, val click: (Int) -> Unit) : Dialog(context) {
    /**
     * The adapter is created on first use, which is its assignment inside onCreate, and its
     * callback forwards the chosen value to click before dismissing.
     */
    private val adapter by lazy {
        Adapter {
            click(it)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        context.recyclerView {
            backgroundResource = R.drawable.bg_radius_w_20
            horizontalPadding = dip(16)
            layoutManager = LinearLayoutManager(context)
            layoutParams = RecyclerView.LayoutParams(dip(286), dip(230.5f))
            adapter = this@PubmedYearDialog.adapter
            overScrollMode = View.OVER_SCROLL_NEVER
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
                setDrawable(resources.getDrawable(R.drawable.divider))
            })
        }.also {
            setContentView(it)
        }
        val list = arrayListOf<Int>()
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // 0..4 is inclusive, so a current year Y gives Y through Y+4, which is five entries.
        for (i in 0..4) {
            list.add(currentYear + i)
        }
        adapter.setData(list)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val params = window?.attributes

        params?.apply {
            this.width = context.dip(286)
        }
        window?.attributes = params

        // Clearing the window background leaves only the RecyclerView's own background drawable
        // visible.
        window?.setBackgroundDrawable(null)

        window?.setGravity(Gravity.CENTER)
    }
}
