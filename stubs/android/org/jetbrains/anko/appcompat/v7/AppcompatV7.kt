// Stand-in for Anko appcompat-v7 (org.jetbrains.anko.appcompat.v7): navigationIconResource.
package org.jetbrains.anko.appcompat.v7

import android.support.v7.widget.Toolbar
import org.jetbrains.anko.internals.AnkoInternals.noGetter

var Toolbar.navigationIconResource: Int
    get() = noGetter()
    set(v) = setNavigationIcon(v)
