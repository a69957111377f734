/*
 * Resizes every icon in a BottomNavigationView to one square size from a dimension resource,
 * taking the pixel value from ResCache.
 */
@file:JvmName("BottomNavigationExtKt")

package com.dorvivia.overview.sharedUi.helpers

import android.support.annotation.DimenRes
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.view.View

fun BottomNavigationView.setIconSize(@DimenRes iconSize: Int) {
    // Clearing the tint list shows the icons in their own colors instead of tinted.
    itemIconTintList = null
    (getChildAt(0) as BottomNavigationMenuView).run {
        (0 until childCount).forEach { i ->
            getChildAt(i).findViewById<View>(android.support.design.R.id.icon).apply {
                // Assigning layoutParams back is what makes the view apply the new size; changing
                // the fields alone does not request a layout.
                val layoutParams = this.layoutParams
                val iconPixels = ResCache.cachedPixels(iconSize, context)
                layoutParams.width = iconPixels
                layoutParams.height = iconPixels

                this.layoutParams = layoutParams
            }
        }
    }
}
