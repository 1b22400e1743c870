package com.spark.pudmed.base

import android.app.Fragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext

/**
 * A fragment's view built in code; createView(fragment) builds it with the fragment as owner.
 */
interface BaseFragmentComponent : AnkoComponent<Fragment> {
    fun createView(fragment: Fragment): AnkoContext<Fragment> =
            AnkoContext.create(fragment.activity, fragment).apply { createView(this) }
}
