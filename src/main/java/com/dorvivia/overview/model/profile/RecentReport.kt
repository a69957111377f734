/*
 * Pairs an id and Criteria with a zone-less threetenbp LocalDateTime timestamp.
 */
package com.dorvivia.overview.model.profile

import com.dorvivia.overview.model.criteria.Criteria
import org.threeten.bp.LocalDateTime

data class RecentReport(
        val id: Long,
        val criteria: Criteria,
        val lastOpenedDate: LocalDateTime
)
