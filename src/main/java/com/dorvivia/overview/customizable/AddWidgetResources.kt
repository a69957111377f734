/*
 * Pairs a drawable resource id and a string resource id for one add-widget button.
 */
package com.dorvivia.overview.customizable

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class AddWidgetResources(@DrawableRes val iconRes: Int, @StringRes val textRes: Int)
