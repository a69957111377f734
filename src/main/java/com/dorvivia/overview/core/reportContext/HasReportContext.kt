/*
 * Gives any implementer that supplies a FragmentActivity the report context stored as a ViewModel
 * of that activity.
 */
package com.dorvivia.overview.core.reportContext

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

interface HasReportContext {
    val fragmentActivity: FragmentActivity

    val reportContext: ReportContext
        get() = getCriteriaViewModel()

    /**
     * Resolved on every access rather than cached, so all callers with the same activity share one
     * ReportContextViewModel.
     */
    private fun getCriteriaViewModel() =
            ViewModelProviders.of(fragmentActivity).get(ReportContextViewModel::class.java)
}
