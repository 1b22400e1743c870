/*
 * Runs one screen that edits either the nickname or the school, chosen by whether the TITLE extra
 * contains "昵称" or "学校". configView uses that substring to set the heading and the input hint.
 * click trims the input and rejects it if empty. Otherwise it sends a UserInfo carrying only that
 * one field to changeUserInfo and opens UserActivity once the profile has been refreshed.
 */
package com.spark.pudmed.ui.mine.user.edit

import com.spark.pudmed.base.LifeActivity
import com.spark.pudmed.bean.UserInfo
import com.spark.pudmed.ui.mine.user.UserActivity
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * layoutResId defaults to 0 because the layout is built by EditComponent in setContentView.
 */
class EditActivity @JvmOverloads constructor(override val layoutResId: Int = 0)
    : LifeActivity<EditPresenter>() {

    companion object {
        const val TITLE = "title"
        const val NAME = "name"
    }

    private val component = EditComponent()
    /**
     * Every branch in configView and click matches substrings of this value.
     */
    private val titleProperty by lazy { intent.getStringExtra(TITLE) }
    private val nameProperty by lazy { intent.getStringExtra(NAME) }

    override val presenter: EditPresenter = EditPresenter(this)

    override fun setContentView() {
        component.setContentView(this)
    }

    override fun configView() {
        // A title containing neither substring leaves both the heading and the hint empty.
        component.titleText?.text = when {
            titleProperty.contains("昵称") -> "修改昵称"
            titleProperty.contains("学校") -> "修改学校"
            else -> ""
        }
        component.edit.hint = when {
            titleProperty.contains("昵称") -> "请输入修改后的昵称"
            titleProperty.contains("学校") -> "请输入修改后的学校"
            else -> ""
        }
    }

    fun click() {
        val name = component.edit.text.toString().trim()
        // For an empty input, the toast appears only if the title matches one of the two
        // substrings, so any other title gives no feedback.
        if (name.isEmpty()) {
            if (titleProperty.contains("昵称")) mToast("昵称不能为空")
            if (titleProperty.contains("学校")) mToast("学校不能为空")
        } else {
            // Any title without "昵称" is saved as schoolName, not only the "学校" case.
            presenter.changeUserInfo(
                    if (titleProperty.contains("昵称")) {
                        UserInfo(nickname = name)
                    } else {
                        UserInfo(schoolName = name)
                    }
            ) {
                // This runs only after both the modify call and the profile re-fetch succeed, once
                // SpUtil.userInfo has been updated.
                startActivity<UserActivity>()
            }
        }
    }
}
