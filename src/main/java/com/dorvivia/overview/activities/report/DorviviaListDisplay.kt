/*
 * Declares what a report list view must offer: a scroll hook, refresh and first-batch loader
 * flags, item and empty-state display, an inline item loader, retry messaging and a forced reload.
 * init takes the endless-scroll controller together with the callbacks for cached rows, actionable
 * items, retry, filter and totals rows.
 */
package com.dorvivia.overview.activities.report

import android.support.annotation.StringRes
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.ui.filterItem.FilterListItemViewHolder
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ActionableListItemCallback
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityViewHolder
import com.dorvivia.overview.activities.report.list.ui.retryIndicator.RetryIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.totals.TotalsVH
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollController

interface DorviviaListDisplay {
    var onListScroll: () -> Unit

    var refreshLoaderVisible: Boolean
    var loadingFirstBatch: Boolean

    fun showEmpty()
    fun setItems(items: List<ListItem>)

    fun showListItemLoader()

    /**
     * Takes a string resource id rather than text, so the implementation resolves the message
     * itself.
     */
    fun showRetryMessage(@StringRes errorMessage: Int)
    fun cancelMessage()

    fun forceReload()

    fun init(
        endlessScrollController: EndlessScrollController,
        cachedRowNavigationCallback: ReportEntityViewHolder.CachedRowNavigationCallback,
        actionableListItemCallback: ActionableListItemCallback,
        retryCallback: RetryIndicatorViewHolder.RetryCallback,
        filterCallback: FilterListItemViewHolder.FilterCallback,
        totalsCallback: TotalsVH.TotalsCallback
    )
}
