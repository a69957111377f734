/*
 * Writes RevelationCoordinates into an intent as the four circular extras, so
 * ActivityRevelationHelper in the launched activity picks CIRCLE for both entrance and exit; null
 * leaves the intent unchanged.
 */
@file:JvmName("ActivityRevelationHelperKt")

package com.dorvivia.overview.sharedUi.helpers

import android.content.Intent

fun Intent.addRevelationCoordinates(coordinates: RevelationCoordinates?): Intent {
    coordinates?.run {
        putExtra(ActivityRevelationHelper.EXTRA_CIRCULAR_REVEAL_X, revelationX)
        putExtra(ActivityRevelationHelper.EXTRA_CIRCULAR_REVEAL_Y, revelationY)
        putExtra(ActivityRevelationHelper.EXTRA_CIRCULAR_UNREVEAL_X, unrevelationX)
        putExtra(ActivityRevelationHelper.EXTRA_CIRCULAR_UNREVEAL_Y, unrevelationY)
    }

    return this
}
