/*
 * A FrameLayout that inflates a list layout and implements DorviviaListDisplay by passing each
 * display request to one DorviviaListAdapter. init must run before the other calls: it gives the
 * callbacks to the adapter, configures the RecyclerView and then hands the RecyclerView to the
 * EndlessScrollController. The loader, retry and empty status rows are shared singletons that are
 * swapped in through updateCustomElements, posted to the RecyclerView's message queue. Scroll
 * state changes are copied into the adapter, and the start of a drag calls onListScroll.
 */
package com.dorvivia.overview.activities.report.list

import com.beltenex.common.framework.bindView
import android.content.Context
import android.content.res.Configuration
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.DorviviaListDisplay
import com.dorvivia.overview.activities.report.list.ui.filterItem.FilterListItemViewHolder
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ActionableListItemCallback
import com.dorvivia.overview.activities.report.list.ui.reportEntity.ReportEntityViewHolder
import com.dorvivia.overview.activities.report.list.ui.retryIndicator.RetryIndicatorViewHolder
import com.dorvivia.overview.activities.report.list.ui.totals.TotalsVH
import com.dorvivia.overview.sharedUi.helpers.MoveUpwardBehavior
import com.dorvivia.overview.sharedUi.helpers.appearWithFadeIn
import com.dorvivia.overview.sharedUi.helpers.disappearWithFadeOut
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollController
import com.dorvivia.overview.sharedUi.reusable.ScaleInAnimatorIgnoringOnChange

/**
 * When this view is a child of a CoordinatorLayout and declares no behavior of its own,
 * CoordinatorLayout attaches MoveUpwardBehavior to it.
 */
@CoordinatorLayout.DefaultBehavior(MoveUpwardBehavior::class)
class DorviviaListView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : FrameLayout(ctx, attrs, defStyle), DorviviaListDisplay {

    companion object {
        /**
         * These lazy companion instances are shared by every DorviviaListView, and the adapter
         * finds a status row by passing the same instance to isItemInAdapter and getItemPosition.
         */
        private val loaderIndicatorListItem: LoaderIndicatorListItem by lazy { LoaderIndicatorListItem() }
        private val retryIndicatorListItem: RetryListItem by lazy { RetryListItem() }
        private val emptyListItem: EmptyListItem by lazy { EmptyListItem() }
        /**
         * Each show method and cancelMessage pass this whole list together with the rows to
         * display, which is one row for a show method and none for cancelMessage.
         */
        private val customListElements: List<ListItem> by lazy {
            listOf<ListItem>(
                loaderIndicatorListItem,
                retryIndicatorListItem,
                emptyListItem
            )
        }
    }

    override var loadingFirstBatch: Boolean = false
    private val recyclerView by bindView<RecyclerView>(R.id.report_list_recycler)

    /**
     * The adapter starts with no items, and init fills in its callbacks later.
     */
    private var listAdapter: DorviviaListAdapter = DorviviaListAdapter(emptyList())

    /**
     * The getter reads the ProgressBar's current visibility, and the setter switches it with a
     * fade animation instead of setting visibility directly.
     */
    override var refreshLoaderVisible: Boolean
        get() = findViewById<ProgressBar>(R.id.progressBar).visibility == View.VISIBLE
        set(value) {
            if (value) findViewById<ProgressBar>(R.id.progressBar).appearWithFadeIn()
            else findViewById<ProgressBar>(R.id.progressBar).disappearWithFadeOut()
        }
    override var onListScroll: () -> Unit = {}


    init {
        LayoutInflater.from(ctx).inflate(R.layout.campaign_list_view, this, true)
    }

    /**
     * The column count is 1 in portrait or 2 in landscape, with one more on an xlarge screen. For
     * example, landscape on an xlarge screen gives 2 + 1 = 3 columns. It is read only in
     * setupRecycler.
     */
    private fun getItemsPerRow(): Int {
        val orientation = this.resources.configuration.orientation
        var spans = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            2
        } else {
            1
        }
        if ((this.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            spans++
        }
        return spans
    }

    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // The adapter receives every scroll state, not only the dragging state.
            listAdapter.recyclerScrollState = newState
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                onListScroll()
            }
        }
    }

    private fun isViewCompletelyVisible(position: Int): Boolean {
        // The result is false when the position has no laid-out view or there is no layout
        // manager. Passing true, true asks whether the view is completely visible rather than
        // partly visible.
        val itemRectangle: View? = recyclerView.layoutManager?.findViewByPosition(position)
        return itemRectangle?.let { view ->
            recyclerView.layoutManager?.isViewPartiallyVisible(view, true, true)
        } == true
    }

    private fun setupRecycler() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(context, getItemsPerRow(), GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = listAdapter
        val layoutAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down)
        recyclerView.layoutAnimation = layoutAnimation
        recyclerView.itemAnimator = ScaleInAnimatorIgnoringOnChange()
        recyclerView.addOnScrollListener(onScrollListener)
    }

    /**
     * This halts scrolling only when the loader row is in the adapter and fully on screen, so that
     * the list stops before new items replace it.
     */
    private fun stopScrollIfLoaderVisible() {
        if (listAdapter.isItemInAdapter(loaderIndicatorListItem) &&
            isViewCompletelyVisible(listAdapter.getItemPosition(loaderIndicatorListItem))
        ) {
            recyclerView.stopScroll()
        }
    }

    override fun cancelMessage() {
        // Posting the change defers it to the RecyclerView's queue, after the current layout work,
        // instead of running it in this call.
        recyclerView.post {
            listAdapter.updateCustomElements(customListElements, emptyList())
        }
    }

    override fun forceReload() {
        listAdapter.notifyDataSetChanged()
    }

    override fun init(
        endlessScrollController: EndlessScrollController,
        cachedRowNavigationCallback: ReportEntityViewHolder.CachedRowNavigationCallback,
        actionableListItemCallback: ActionableListItemCallback,
        retryCallback: RetryIndicatorViewHolder.RetryCallback,
        filterCallback: FilterListItemViewHolder.FilterCallback,
        totalsCallback: TotalsVH.TotalsCallback
    ) {
        listAdapter.cachedRowNavigationCallback = cachedRowNavigationCallback
        listAdapter.actionableListItemCallback = actionableListItemCallback
        listAdapter.retryCallback = retryCallback
        listAdapter.filterCallback = filterCallback
        listAdapter.totalsCallback = totalsCallback

        setupRecycler()
        endlessScrollController.init(recyclerView)
    }

    override fun setItems(items: List<ListItem>) {
        stopScrollIfLoaderVisible()
        listAdapter.setItems(items)
        // Old items stay in the adapter for 750 ms after the new list is set, and clearOldItems is
        // then called on the RecyclerView's queue.
        recyclerView.postDelayed({
            listAdapter.clearOldItems()
        }, 750L)
    }

    override fun showEmpty() {
        recyclerView.post {
            listAdapter.updateCustomElements(customListElements, listOf(emptyListItem))
        }
    }

    override fun showListItemLoader() {
        recyclerView.post {
            listAdapter.updateCustomElements(customListElements, listOf(loaderIndicatorListItem))
        }
    }

    override fun showRetryMessage(
        errorMessage: Int
    ) {
        recyclerView.post {
            // The message resource is set before the retry row is requested, so the adapter holds
            // this message when it shows the retry row.
            listAdapter.errorMessageResId = errorMessage
            listAdapter.updateCustomElements(customListElements, listOf(retryIndicatorListItem))
        }
    }
}
