/*
 * Holds the detail screen's mutable values: criteria, source row, loaded aggregated report,
 * customize-mode flag, item index and whether the item was edited. The index defaults to 0, unlike
 * the -1 in the params.
 */
package com.dorvivia.overview.activities.detail

import com.beltenex.common.framework.activities.ActivityState
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.AggregatedReport

class DetailActivityState : ActivityState() {
    var criteria: Criteria? = null
    var row: ReportRow? = null
    var aggregatedReport: AggregatedReport? = null
    var inCustomizeMode: Boolean = false
    var itemIndex: Int = 0
    var itemEdited: Boolean = false
}
