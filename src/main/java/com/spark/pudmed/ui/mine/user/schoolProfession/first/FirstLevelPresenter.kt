/*
 * Presenter that requests the profession list for this screen.
 */
package com.spark.pudmed.ui.mine.user.schoolProfession.first

import com.spark.pudmed.base.BasePresenter
import com.spark.pudmed.base.OnProgress
import com.spark.pudmed.bean.Profession

class FirstLevelPresenter(progress: OnProgress) : BasePresenter(progress) {

    /**
     * Passes the fixed first argument 1 and the given type, then hands the call and onNext to sub.
     */
    fun getProfessions(type: Int, onNext: (MutableList<Profession>) -> Unit) {
        sub(api.getProfessions(1, type), onNext)
    }
}
