package com.spark.pudmed.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Toast
import com.gyf.barlibrary.ImmersionBar
import com.spark.pudmed.R

/**
 * Builds the screen in a fixed order: content view, status bar, views, events, data.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * 0 when a component sets the content view instead.
     */
    abstract val layoutResId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        statusColor()
        configView()
        handleEvent()
        initData()
    }

    open fun setContentView() {
        setContentView(layoutResId)
    }

    open fun statusColor() {
        ImmersionBar.with(this).statusBarColor(R.color.colorPrimary).fitsSystemWindows(true).init()
    }

    open fun configView() {}

    open fun handleEvent() {}

    open fun initData() {}

    /**
     * Screens show their own centred title, so the action bar's is hidden.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    fun mToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
