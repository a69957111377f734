/*
 * Maps each Visibility and OrderByDirection value to the string resource id of its label. Neither
 * when has an else branch, so a new enum constant will not compile until it gets a label here.
 */
package com.dorvivia.overview.sharedUi.modelExtensions

import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.sharedUi.R

val Visibility.nameResId: Int
    get() = when (this) {
        Visibility.ACTIVE -> R.string.visibility_active
        Visibility.ARCHIVED -> R.string.visibility_archived
        Visibility.TRAFFIC -> R.string.visibility_withTraffic
        Visibility.ALL -> R.string.visibility_all
    }

val OrderByDirection.nameResId: Int
    get() = when (this) {
        OrderByDirection.asc -> R.string.order_ascending
        OrderByDirection.desc -> R.string.order_descending
    }
