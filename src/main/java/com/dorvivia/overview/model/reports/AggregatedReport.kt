/*
 * Mutable holder for a single ReportTimeTable that can be reassigned.
 */
package com.dorvivia.overview.model.reports

data class AggregatedReport(var data: ReportTimeTable)
