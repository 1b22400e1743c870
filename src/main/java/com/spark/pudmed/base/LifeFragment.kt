/*
 * A base fragment that builds its view in onCreateView, then runs configView, handleEvent and
 * initData in that order from onViewCreated. It disposes its presenter's requests in onDestroy and
 * shows presenter errors as short toasts.
 */
package com.spark.pudmed.base

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * A fragment with a presenter. Its view comes from layoutResId, or from initView() when that is 0.
 */
abstract class LifeFragment<out P : BasePresenter> : Fragment(), OnProgress {
    abstract val presenter: P
    abstract val layoutResId: Int

    open fun initView(): View? = null

    /**
     * A non-zero layoutResId wins. initView is used only when it is 0, and if that returns null
     * the fragment has no view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            if (layoutResId != 0) inflater.inflate(layoutResId, container, false) else initView()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configView(view)
        handleEvent()
        initData()
    }

    open fun configView(view: View?) {}

    open fun handleEvent() {}

    open fun initData() {}

    fun mToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onError(message: String) = mToast(message)

    override fun onDestroy() {
        presenter.dispose()
        super.onDestroy()
    }
}
