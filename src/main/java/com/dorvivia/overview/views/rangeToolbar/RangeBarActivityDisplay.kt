/*
 * Gives RangeBarDisplay the activity's rangeBar view and support fragment manager. Both are looked
 * up again on every access, so the activity's layout must contain R.id.rangeBar.
 */
package com.dorvivia.overview.views.rangeToolbar

import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager

import com.dorvivia.overview.R

class RangeBarActivityDisplay(rangeController: RangeController,
                              private val activity: FragmentActivity,
                              showSortBy: Boolean = true,
                              expandable: Boolean = true
) : RangeBarDisplay(rangeController, showSortBy, expandable) {

    override val rangeBar: RangeBar
        get() = activity.findViewById(R.id.rangeBar)

    override val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager
}
