/*
 * Holds one page of report results: the rows for offset and limit, a totals row, the overall row
 * count and any messages, with flags for how to show them.
 */
package com.dorvivia.overview.model.reports

import com.dorvivia.overview.model.campaigns.ReportRow

data class Report(
  val offset: Int,
  val limit: Int,
  val messages: List<ReportMessage>,
  val rows: List<ReportRow>,
  val totals: ReportRow,
  val totalRows: Int,
  val retainedFrom: String?,
  val retainedTo: String?,
) {
  val hasAnyMessageError: Boolean
    get() = messages.any {it.isError()}

  val hasMessage: Boolean
    get() = messages.isNotEmpty()

  /**
   * True only when the single message is an error with the ZEROPARK_ERROR code.
   */
  val hasOnlyOneZpErrorMessage: Boolean
    get() = messages.size == 1 && messages[0].isError() && messages[0].isZeroPark()
}
