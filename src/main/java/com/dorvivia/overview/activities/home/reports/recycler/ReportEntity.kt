/*
 * Sealed base for reports list rows; each states whether it is first or last.
 */
package com.dorvivia.overview.activities.home.reports.recycler

sealed class ReportEntity {

    abstract val isFirstItem: Boolean

    abstract val isLastItem: Boolean
}
