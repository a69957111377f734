/*
 * Lists what a report list screen has to supply to the code that drives it: error and list
 * displays, an optional view model of actionable items, a lifecycle owner, two routers and column
 * data. Job holding and report context come from the parent interfaces.
 */
package com.dorvivia.overview.activities.report.list

import android.arch.lifecycle.LifecycleOwner

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.detail.ReportColumnDataProvider
import com.dorvivia.overview.activities.report.DrilldownRouter
import com.dorvivia.overview.activities.report.DorviviaListDisplay
import com.dorvivia.overview.activities.report.list.viewModel.DorviviaViewModel
import com.dorvivia.overview.core.reportContext.HasReportContext

interface DorviviaListContract : JobHolder, HasReportContext {
    val errorDisplay: ErrorDisplay
    val listDisplay: DorviviaListDisplay
    val dorviviaListViewModel: DorviviaViewModel<ActionableListItem>?
    val lifecycleOwner: LifecycleOwner
    val router: RouterInterface
    val drilldownRouter: DrilldownRouter
    val reportColumnDataProvider: ReportColumnDataProvider
}
