/*
 * Lists what a screen with a range bar exposes beyond its report context: the session, error
 * display, and the bar's controller and display.
 */
package com.dorvivia.overview.views.rangeToolbar

import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.core.reportContext.HasReportContext

interface RangeBarContract : HasReportContext {
    val sessionManager: SessionManager
    val errorDisplay: ErrorDisplay

    val rangeBarController: RangeController
    val rangeBarDisplay: RangeBarDisplay
}
