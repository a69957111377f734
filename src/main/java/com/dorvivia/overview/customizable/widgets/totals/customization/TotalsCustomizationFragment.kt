package com.dorvivia.overview.customizable.widgets.totals.customization

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.Visibility

/**
 * True only with no tags, no filter and visibility ALL.
 */
val Criteria.applicableForAggregated: Boolean
    get() = tags.isEmpty() && filter.isEmpty() && visibility == Visibility.ALL
