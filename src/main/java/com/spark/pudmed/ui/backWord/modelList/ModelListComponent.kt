/*
 * Builds the fragment's view in code with Anko as a single vertical RecyclerView and keeps it in
 * rv. The fragment then attaches its tap listener and adapter to rv, so createView must run before
 * either is done.
 */
package com.spark.pudmed.ui.backWord.modelList

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.spark.pudmed.R

import kotlin.properties.Delegates

import org.jetbrains.anko.UI
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.wrapContent

class ModelListComponent {


    /**
     * Assigned in createView; reading it before the view is created throws IllegalStateException.
     */
    var rv by Delegates.notNull<RecyclerView>()

    fun createView(fragment: ModelListFragment): View {
        return fragment.UI {
            rv = recyclerView {
                layoutManager = LinearLayoutManager(context)
                // Fills the width; the height follows the content.
                layoutParams = RecyclerView.LayoutParams(matchParent, wrapContent)

                val dividerItemDecoration = DividerItemDecoration(ctx, DividerItemDecoration.VERTICAL)
                // Swaps the decoration's default divider for the app's divider drawable, drawn
                // between vertical rows.
                dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.divider))
                addItemDecoration(dividerItemDecoration)

            }
        }.view
    }
}
