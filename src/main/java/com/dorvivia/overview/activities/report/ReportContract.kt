/*
 * Defines everything report-screen logic reaches through one object: the criteria stack, bookmark
 * identity, routing, error display, bottom sheet, list controller and view model, navigation,
 * drilldown, search, column data and the range bar. It extends HasReportContext and JobHolder.
 */
package com.dorvivia.overview.activities.report

import android.arch.lifecycle.LifecycleOwner
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.detail.ReportColumnDataProvider
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.activities.navigation.NavigationDisplay
import com.dorvivia.overview.activities.report.list.DorviviaListViewController
import com.dorvivia.overview.activities.report.list.viewModel.DorviviaListViewModel
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.views.rangeToolbar.RangeController

interface ReportContract : HasReportContext, JobHolder {
    /**
     * The only mutable member; callers replace the whole list rather than editing it.
     */
    var criteriaStack: List<Criteria>
    val bookmarkName: String
    val reportCriteriaId: Long
    val router: RouterInterface
    val errorDisplay: ErrorDisplay
    val bottomSheetDisplay: BottomSheetDisplay
    val dorviviaListController: DorviviaListViewController
    /**
     * Nullable, so callers must handle a missing view model.
     */
    val dorviviaListViewModel: DorviviaListViewModel?
    val reportDisplay: ReportDisplay
    val listDisplay: DorviviaListDisplay
    val lifecycleOwner: LifecycleOwner
    val navigationController: NavigationController
    val navigationDisplay: NavigationDisplay
    val drilldownRouter: DrilldownRouter
    val searchController: SearchController
    val reportColumnDataProvider: ReportColumnDataProvider
    val rangeBarController: RangeController
}
