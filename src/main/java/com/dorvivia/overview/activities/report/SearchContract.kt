/*
 * Declares what search logic needs: a search presenter, an Android context, report context and job
 * holding.
 */
package com.dorvivia.overview.activities.report

import android.content.Context
import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.sharedUi.searchBar.SearchPresenter

interface SearchContract : JobHolder, HasReportContext {
    val searchPresenter: SearchPresenter
    val context: Context
}
