/*
 * Drives a RecyclerView of report list items of several view kinds, creating and binding a holder
 * for each kind from the item's viewType ordinal. Every list change goes through dispatchDiff,
 * which swaps in the new list, keeps the prior one as previousItems and lets DiffUtil post
 * granular updates. Report entity rows are bound together with the item that held the same
 * position in the prior list, plus an animation flag. Callbacks and the retry message are plain
 * fields that are passed to holders at bind time.
 */
package com.dorvivia.overview.activities.report.list

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.list.ListItem.ViewType
import com.dorvivia.overview.activities.report.list.ui.dspAdjustmetnItem.DspAdjustmentViewHolder
import com.dorvivia.overview.activities.report.list.ui.filterItem.FilterListItemViewHolder
import com.dorvivia.overview.activities.report.list.ui.loaderIndicator.LoaderIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.multiGroupingIndicator.MultiGroupingIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ActionableListItemCallback
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityViewHolder
import com.dorvivia.overview.activities.report.list.ui.retryIndicator.RetryIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.totals.TotalsVH
import com.dorvivia.overview.sharedUi.reusable.layoutListItem.EmptyListItemVH

class DorviviaListAdapter(list: List<ListItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    AdapterInterface<ListItem> {

    init {
        // Stable ids let RecyclerView match rows across changes; the ids come from getItemId.
        setHasStableIds(true)
    }

    private var list = list
    /**
     * Read by position, not by identity, when binding report rows, so after an insertion a row is
     * paired with whatever item previously held its index.
     */
    private var previousItems = emptyList<ListItem>()
    private var valueAnimationsEnabled = true

    /**
     * Animation is only requested while no scroll is in progress; during a fling the state is
     * SCROLL_STATE_SETTLING, so rows bind without value animation.
     */
    private val animateValues
        get() =
            valueAnimationsEnabled && recyclerScrollState == RecyclerView.SCROLL_STATE_IDLE

    /**
     * Nothing in this class updates this, so the RecyclerView's owner must keep it current for
     * animateValues to be right.
     */
    var recyclerScrollState: Int = RecyclerView.SCROLL_STATE_IDLE
    var cachedRowNavigationCallback: ReportEntityViewHolder.CachedRowNavigationCallback? = null
    var actionableListItemCallback: ActionableListItemCallback? = null
    var retryCallback: RetryIndicatorViewHolder.RetryCallback? = null
    var errorMessageResId: Int? = null
    var filterCallback: FilterListItemViewHolder.FilterCallback? = null
    var totalsCallback: TotalsVH.TotalsCallback? = null

    override fun getItemCount() = list.size

    /**
     * Later report-row binds then get null as the previous item until the next diff fills
     * previousItems again.
     */
    fun clearOldItems() {
        previousItems = emptyList()
    }

    /**
     * The id is the hash of universalId widened to Long; an item whose universalId is null gets
     * NO_ID.
     */
    override fun getItemId(position: Int) =
        list[position].universalId?.hashCode()?.toLong() ?: RecyclerView.NO_ID

    override fun getItemViewType(position: Int) = list[position].viewType.ordinal

    /**
     * ViewType.fromOrdinal reverses the ordinal from getItemViewType, and the when covers all
     * eight kinds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (ViewType.fromOrdinal(viewType)) {
        ViewType.REPORT_ENTITY -> ReportEntityViewHolder.create(parent)
        ViewType.LOADER_INDICATOR_VIEW -> LoaderIndicatorViewHolder.create(parent)
        ViewType.DSP_ADJUSTMENT_VIEW -> DspAdjustmentViewHolder.create(parent)
        ViewType.RETRY_VIEW -> RetryIndicatorViewHolder.create(parent)
        ViewType.FILTER -> FilterListItemViewHolder.create(parent)
        ViewType.EMPTY -> EmptyListItemVH.create(parent, R.string.empty_list_text, R.string.empty_list_subtitle)
        ViewType.MULTIGROUPING_INDICATOR -> MultiGroupingIndicatorViewHolder.create(parent)
        ViewType.TOTALS_ENTITY -> TotalsVH.create(parent.context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are cast with as?, so a holder of the wrong kind is skipped instead of throwing.
        when (ViewType.fromOrdinal(getItemViewType(position))) {
            ViewType.REPORT_ENTITY -> {
                (holder as? ReportEntityViewHolder)?.bind(
                    list[position],
                    previousItems.getOrNull(position),
                    cachedRowNavigationCallback,
                    actionableListItemCallback,
                    animateValues
                )
            }
            ViewType.LOADER_INDICATOR_VIEW -> {
                (holder as? LoaderIndicatorViewHolder)?.bind()
            }
            ViewType.DSP_ADJUSTMENT_VIEW -> {
                (holder as? DspAdjustmentViewHolder)
                    ?.bind(list[position], actionableListItemCallback)
            }
            ViewType.RETRY_VIEW -> {
                (holder as? RetryIndicatorViewHolder)?.bind(retryCallback, errorMessageResId)
            }
            ViewType.FILTER -> {
                (holder as? FilterListItemViewHolder)?.bind(list[position], filterCallback)
            }
            ViewType.MULTIGROUPING_INDICATOR -> {
                (holder as? MultiGroupingIndicatorViewHolder)?.bind(list[position], filterCallback)
            }
            ViewType.TOTALS_ENTITY -> {
                (holder as? TotalsVH)?.bind(list[position], totalsCallback)
            }
            ViewType.EMPTY -> { /* no implementation expected */ }
        }
    }

    override fun setItems(items: List<ListItem>) {
        dispatchDiff(list, items)
    }

    fun isItemInAdapter(item: ListItem) = list.contains(item)

    fun updateCustomElements(
        elementsToRemove: List<ListItem>,
        elementsToAdd: List<ListItem>
    ) {
        // Kotlin's minus drops every occurrence of each removed element, and additions go to the
        // end; for example [A, B, A] minus [A] plus [C] gives [B, C].
        dispatchDiff(list, list - elementsToRemove + elementsToAdd)
    }

    fun getItemPosition(item: ListItem): Int {
        // Matches by equality and returns -1 when the item is absent.
        return list.indexOf(item)
    }

    private fun dispatchDiff(old: List<ListItem>, new: List<ListItem>) {
        // The new list must be in place before dispatchUpdatesTo, because the resulting
        // notifications lead to getItemCount and binds that read list.
        list = new
        previousItems = old
        DiffUtil.calculateDiff(ListItemDiffUtilCallback(old, new)).dispatchUpdatesTo(this)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops any running view animation when a row leaves the window; report rows also get
        // clear().
        holder.itemView.clearAnimation()
        (holder as? ReportEntityViewHolder)?.clear()
    }
}
