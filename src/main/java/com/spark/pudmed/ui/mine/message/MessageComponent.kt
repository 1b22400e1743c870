/*
 * Supplies MessageActivity's content as one RecyclerView that fills the screen, with a vertical
 * linear layout and overscroll turned off. The constructor flag decides whether the toolbar shows.
 */
package com.spark.pudmed.ui.mine.message

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.spark.pudmed.base.BaseComponent

import kotlin.properties.Delegates

import org.jetbrains.anko.matchParent
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.recyclerview.v7.recyclerView

/**
 * 消息中心
 */
class MessageComponent(private val isShowToolbar: Boolean = true) : BaseComponent<MessageActivity>() {
    override fun isShowToolbar() = isShowToolbar

    /**
     * Assigned in contentView. Because of Delegates.notNull, reading it before then throws.
     */
    var recyclerView: RecyclerView by Delegates.notNull()
    override fun _LinearLayout.contentView(activity: MessageActivity) {
        recyclerView = recyclerView {
            layoutManager = LinearLayoutManager(context)
            overScrollMode = View.OVER_SCROLL_NEVER
        }.lparams(width = matchParent, height = matchParent)
    }
}
