package com.spark.pudmed.base

/**
 * An activity with a presenter; the presenter's requests end with the activity.
 */
abstract class LifeActivity<out P : BasePresenter> : BaseActivity(), OnProgress {
    abstract val presenter: P

    override fun onError(message: String) = mToast(message)

    override fun onDestroy() {
        presenter.dispose()
        super.onDestroy()
    }
}
