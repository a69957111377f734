/*
 * Represents one recently opened report as a list row, holding its id, criteria and last-opened
 * time.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.profile.RecentReport
import org.threeten.bp.LocalDateTime

data class RecentReportEntity(val id: Long,
                              val criteria: Criteria,
                              val lastOpenedDate : LocalDateTime,
                              override val isFirstItem: Boolean = false,
                              override val isLastItem: Boolean = false) : ReportEntity() {
        companion object {
                /**
                 * Only the id, criteria and date are copied, so rows built here have both position
                 * flags false; a first or last row needs a copy with the flag set.
                 */
                fun fromRecentReport(recent: RecentReport): RecentReportEntity {
                        return RecentReportEntity(
                                recent.id,
                                recent.criteria,
                                recent.lastOpenedDate
                        )
                }
        }
}
