/*
 * Gives any MenuMetaCategory an optional icon: the two grouping types return their own, and every
 * other category returns null.
 */
package com.dorvivia.overview.sharedUi.groupingSelector

import com.joanzapata.iconify.Icon
import com.dorvivia.overview.model.criteria.MenuMetaCategory

val MenuMetaCategory.icon: Icon?
    get() = when (this) {
        is GroupByItem -> icon
        is GroupByMenu -> icon
        else -> null
    }
