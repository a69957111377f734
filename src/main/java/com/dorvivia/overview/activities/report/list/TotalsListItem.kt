/*
 * A list row holding the report and criteria used to show totals.
 */
package com.dorvivia.overview.activities.report.list

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.Report

data class TotalsListItem(
        val report: Report,
        val criteria: Criteria
) : ListItem() {

    /**
     * The constant id makes a new totals row replace the old one in place, and data-class equality
     * reports a change when the report or criteria differ.
     */
    override val universalId: String = "TotalsListItem"
    override val viewType: ViewType = ViewType.TOTALS_ENTITY

}
