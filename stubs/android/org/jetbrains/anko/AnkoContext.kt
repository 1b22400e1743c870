// Stand-in for Anko (org.jetbrains.anko, not on any registry): AnkoComponent, AnkoContext, UI, setContentView.
package org.jetbrains.anko

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager

@DslMarker
@Target(AnnotationTarget.TYPE, AnnotationTarget.CLASS)
annotation class AnkoViewDslMarker

class AnkoException(message: String) : RuntimeException(message)

interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/** A parent for exactly one root view; optionally makes it the activity's content view. */
interface AnkoContext<out T> : ViewManager {
    val ctx: Context
    val owner: T
    val view: View

    override fun updateViewLayout(view: View, params: ViewGroup.LayoutParams) { throw UnsupportedOperationException() }
    override fun removeView(view: View) { throw UnsupportedOperationException() }

    /**
     * Only the create with an explicit owner is here; Anko's companion also has a create without
     * an owner, where the context is the owner, and createDelegate.
     */
    companion object {
        fun <T> create(ctx: Context, owner: T, setContentView: Boolean = false): AnkoContext<T> = AnkoContextImpl(ctx, owner, setContentView)
    }
}

open class AnkoContextImpl<T>(override val ctx: Context, override val owner: T, private val setContentView: Boolean) : AnkoContext<T> {
    private var myView: View? = null
    override val view: View get() = myView ?: throw IllegalStateException("View was not set previously")

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) {
        if (view == null) return
        if (myView != null) throw IllegalStateException("View is already set: $myView")
        myView = view
        if (setContentView) doAddView(ctx, view)
    }

    private fun doAddView(context: Context, view: View) {
        when (context) {
            is Activity -> context.setContentView(view)
            is ContextWrapper -> doAddView(context.baseContext, view)
            else -> throw IllegalStateException("Context is not an Activity, can't set content view")
        }
    }
}

inline fun Fragment.UI(init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> = AnkoContextImpl(activity, this, false).apply(init)

fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View = createView(AnkoContextImpl(activity, activity, true))
