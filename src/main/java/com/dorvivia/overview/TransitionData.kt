/*
 * Pairs a view with its transition name; pair builds a new Pair on every read.
 */
package com.dorvivia.overview

import android.support.v4.util.Pair
import android.view.View

open class TransitionData(val view: View, val transitionName: String) {

    val pair: Pair<View, String>
        get() = Pair(view, transitionName)
}
