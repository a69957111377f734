/*
 * Pairs each constant with a parameter name string and a string resource id used as its label.
 */
package com.dorvivia.overview.notifications.api

import android.support.annotation.StringRes

import com.dorvivia.overview.notifications.R

internal enum class ExtraValue(
    val paramName: String,
    @StringRes val labelResId: Int
) {
    OveragesStatus("overagesStatus", R.string.overagesStatus),
    OveragesThreshold("overagesThreshold", R.string.overagesThreshold),
    Conversions("conversions", R.string.conversions),
    CapValue("capValue", R.string.capValue),
    Roi("roi", R.string.roi)
}
