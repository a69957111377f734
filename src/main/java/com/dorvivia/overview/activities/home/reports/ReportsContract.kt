/*
 * Declares the state, router, list display, error display and report context that the reports
 * screen controller reads and writes.
 */
package com.dorvivia.overview.activities.home.reports

import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay

interface ReportsContract : HasReportContext {
    var state: ReportsFragmentState
    val router: RouterInterface
    val display: ReportsDisplay
  val errorDisplay: MessageErrorDisplay
}
