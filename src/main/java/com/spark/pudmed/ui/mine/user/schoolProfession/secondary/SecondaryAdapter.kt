/*
 * Shows a two-level list of professions flattened into one RecyclerView data list: a group row is
 * any item whose children list is non-null, and a child row is any item with null children.
 * Tapping a group inserts its children directly after it, or removes them again, and flips its
 * isExpand flag. Tapping a child row passes that item to the selected callback. getItemViewType
 * picks the row kind, onCreateViewHolder builds the matching Anko layout, and onBindViewHolder
 * binds it. Collapsing relies on a group's children sitting right after it in the data list.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.secondary

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.spark.pudmed.R
import com.spark.pudmed.base.BaseAdapter
import com.spark.pudmed.base.ViewHolder
import com.spark.pudmed.bean.Profession

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.space
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class SecondaryAdapter(private val selected: (profession: Profession) -> Unit) : BaseAdapter<Profession>() {
    /**
     * Kept so the click handlers can scroll; while it is null, the scroll calls are skipped.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun convert(holder: ViewHolder, item: Profession) {
        holder.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_num, item.childrenNum.toString())
        // The position is captured at bind time. notifyDataSetChanged below rebinds every row, so
        // the positions held by other rows' listeners are refreshed after each insert or removal.
        val position = holder.layoutPosition
        // The spacer and divider block is shown only under an expanded group.
        holder.setVisible(R.id.view, if (item.isExpand) View.VISIBLE else View.GONE)
        // Toggles the group: collapsing removes its children below it, expanding inserts them
        holder.itemView.setOnClickListener {
            if (item.isExpand) {
                item.isExpand = !item.isExpand
                val children = item.children
                if (children != null) {
                    // Each removal at position + 1 shifts the next child up into that index. For a
                    // group at 3 with two children, index 4 is removed twice, taking out the items
                    // first at 4 and 5.
                    for (node in children) {
                        remove(position + 1)
                    }
                    notifyDataSetChanged()
                    recyclerView?.scrollToPosition(position + 1)
                }
            } else {
                item.isExpand = !item.isExpand
                val children = item.children
                if (children != null) {
                    // The children are inserted immediately after the group, which is the layout
                    // the collapse branch expects.
                    addData(children, position + 1)
                    notifyDataSetChanged()
                    // The check is made after the children have been added, so data.size already
                    // counts them.
                    if (position == (data.size - 2))
                        recyclerView?.scrollToPosition(position + 1)
                }
            }
        }
    }

    private fun secondary(holder: ViewHolder, item: Profession) {
        holder.setText(R.id.tv_name, item.name)
        holder.itemView.setOnClickListener {
            selected(item)
        }
    }


    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // A group whose children list is empty is not null, so it still gets the group view type.
        return if (item.children == null) {
            CHILD
        } else {
            super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The context is cached from the first parent, so mContext!! below has a value.
        if (mContext == null) {
            mContext = parent.context
        }
        return if (viewType == CHILD) {
            ViewHolder(secondaryView(mContext!!))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Child rows get their name and selection click here before the base binding runs.
        if (holder.itemViewType == CHILD) {
            secondary(holder, data[position])
        }
        super.onBindViewHolder(holder, position)
    }


    companion object {
        // View type of rows without children
        private var CHILD = 255
    }

    override fun convertView(context: Context): LinearLayout {
        // The group row is a 44dp line with a weighted name and a 38x19dp count badge. Below it is
        // a 1dp divider, then a hidden block with id view that convert shows when the group is
        // expanded.
        return context.verticalLayout {
            linearLayout {
                backgroundResource = R.color.color_white
                leftPadding = dip(15.5f)
                rightPadding = dip(17.5f)
                gravity = Gravity.CENTER_VERTICAL
                textView {
                    id = R.id.tv_name
                    textSize = 14f
                    textColor = resources.getColor(R.color.color_333333)
                }.lparams(width = 0, height = wrapContent) {
                    weight = 1f
                }
                textView {
                    id = R.id.tv_num
                    gravity = Gravity.CENTER
                    textSize = 11f
                    textColor = resources.getColor(R.color.color_white)
                    backgroundResource = R.drawable.bg_card_radius_b5_40
                }.lparams(width = dip(38), height = dip(19))
            }.lparams(width = matchParent, height = dip(44))
            view {
                backgroundResource = R.color.color_e3e3e3
            }.lparams(width = matchParent, height = dip(1))
            verticalLayout {
                id = R.id.view
                visibility = View.GONE
                space().lparams(width = wrapContent, height = dip(5))
                view {
                    backgroundResource = R.color.color_e3e3e3
                }.lparams(width = matchParent, height = dip(1))
            }
        }
    }

    /**
     * The child row's text is indented 28.5dp, and its 0.5dp divider starts 15.5dp from the start
     * edge.
     */
    private fun secondaryView(context: Context): LinearLayout = context.verticalLayout {
        textView {
            id = R.id.tv_name
            textSize = 14f
            textColor = resources.getColor(R.color.color_999999)
            gravity = Gravity.CENTER_VERTICAL
            horizontalPadding = dip(28.5f)
        }.lparams(width = matchParent, height = dip(44))
        view {
            backgroundResource = R.color.color_e5e5e5
        }.lparams(width = matchParent, height = dip(0.5f)) {
            marginStart = dip(15.5f)
        }
    }
}
