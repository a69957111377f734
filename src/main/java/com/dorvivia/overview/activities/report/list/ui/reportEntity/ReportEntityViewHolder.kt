/*
 * RecyclerView holder wrapping a ReportEntityView. Each bind of a CachedRow creates a fresh
 * ReportEntityPresenter, gives it the row's column data from CachedRowNavigationCallback, and
 * routes its toggle and drilldown events to the two callbacks. Only a weak reference to the
 * presenter is kept, and clear() stops the previous presenter's animator before rebinding. Rows
 * that are not CachedRow are skipped and leave the earlier binding in place.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.ListItem
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData

import java.lang.ref.WeakReference

/**
 * The contract is cast to ViewGroup, so any implementation passed in must also be a ViewGroup or
 * construction throws ClassCastException.
 */
class ReportEntityViewHolder constructor(private val itemLayoutView: ReportEntityViewContract) :
    RecyclerView.ViewHolder(itemLayoutView as ViewGroup) {

    /**
     * Weak, so the holder does not keep the presenter alive. clear() does nothing if it was
     * collected or no bind ran yet.
     */
    private var weakPresenter: WeakReference<ReportEntityPresenter>? = null

    companion object {
        fun create(parent: ViewGroup): ReportEntityViewHolder {
            return ReportEntityViewHolder(ReportEntityView(parent.context))
        }
    }

    fun bind(
        row: ListItem,
        oldRow: ListItem?,
        callback: CachedRowNavigationCallback?,
        actionCallback: ActionableListItemCallback?,
        animateValueChange: Boolean
    ) {
        if (row is CachedRow) {
            // Stops the previous presenter's animator before a new presenter takes over the same
            // view.
            clear()
            val presenter = ReportEntityPresenter(itemLayoutView)
            weakPresenter = WeakReference(presenter)
            val data = callback?.prepareColumnToDisplay(row) ?: emptyList()
            // Previous data is null unless animation is requested and the old row is a CachedRow.
            // If the callback is null, the result is an empty list rather than null.
            val previousRowData = if (animateValueChange && oldRow is CachedRow) {
                callback?.prepareColumnToDisplay(oldRow) ?: emptyList()
            } else null
            presenter.setSourceRow(row, data, previousRowData)
            presenter.setReportRowCallback(object : ReportEntityCallback {
                override fun onBiddableCampaignToggleSwitchChanged(active: Boolean) {
                    // Assumes the row is also an ActionableListItem. Otherwise the cast throws
                    // when the toggle changes.
                    actionCallback?.onToggleChange(row as ActionableListItem, active)
                }

                override fun onDrilldownClick() {
                    callback?.onItemDrilldownClick(row)
                }
            })
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so it reflects the row's current
                // position.
                callback?.onItemClick(row, adapterPosition)
            }
        }

    }

    fun clear() {
        weakPresenter?.get()?.apply { clearAnimator() }
    }

    interface CachedRowNavigationCallback {

        fun onItemClick(row: CachedRow, position: Int)
        fun onItemDrilldownClick(row: CachedRow)
        fun prepareColumnToDisplay(row: CachedRow): List<ReportColumnData>

    }
}
