/*
 * Moves a CoordinatorLayout child up by as much of a Snackbar as is on screen, so the child stays
 * above it.
 */
package com.dorvivia.overview.sharedUi.helpers

import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.Snackbar
import android.view.View

class MoveUpwardBehavior : CoordinatorLayout.Behavior<View>() {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // For a 144px snackbar at translationY 50 this gives -94, and when it is fully shown at 0
        // it gives -144; min keeps the child from moving down.
        val translationY = Math.min(0f, dependency.translationY - dependency.height)
        child.translationY = translationY
        return true
    }
}
