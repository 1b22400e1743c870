// Stand-in for Anko's widget builders (org.jetbrains.anko): create the widget, run init, attach to the parent.
package org.jetbrains.anko

import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import org.jetbrains.anko.custom.ankoView

/**
 * Here textView, button and editText set the text argument before init, so init can override it;
 * Anko runs init first and then sets the text.
 */
inline fun ViewManager.textView(text: CharSequence? = null, theme: Int = 0, init: TextView.() -> Unit = {}): TextView =
    ankoView(::TextView, theme) { if (text != null) setText(text); init() }

inline fun ViewManager.button(text: CharSequence? = null, theme: Int = 0, init: Button.() -> Unit = {}): Button =
    ankoView(::Button, theme) { if (text != null) setText(text); init() }

inline fun ViewManager.editText(text: CharSequence? = null, theme: Int = 0, init: EditText.() -> Unit = {}): EditText =
    ankoView(::EditText, theme) { if (text != null) setText(text); init() }

inline fun ViewManager.autoCompleteTextView(theme: Int = 0, init: AutoCompleteTextView.() -> Unit = {}): AutoCompleteTextView =
    ankoView(::AutoCompleteTextView, theme, init)

inline fun ViewManager.imageView(theme: Int = 0, init: ImageView.() -> Unit = {}): ImageView = ankoView(::ImageView, theme, init)

inline fun ViewManager.space(theme: Int = 0, init: Space.() -> Unit = {}): Space = ankoView(::Space, theme, init)

inline fun ViewManager.view(theme: Int = 0, init: View.() -> Unit = {}): View = ankoView(::View, theme, init)

inline fun ViewManager.webView(theme: Int = 0, init: WebView.() -> Unit = {}): WebView = ankoView(::WebView, theme, init)
