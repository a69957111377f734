/*
 * Implements the detail screen's view over a BaseActivity, fetching every widget by id and
 * forwarding UI events to assignable lambdas that default to no-ops. init must run first, because
 * it sets the lateinit chart fields, installs the toolbar as action bar, and wires the recyclers
 * and the drag helper. The class is also its own BiddableBarPresenter and view contract, so the
 * presenter defaults used by setSourceRow write back into these widgets. Customize mode is tracked
 * through actionMode: while it is non-null, columns can be long-press dragged and toggled, and
 * ending it reports onCustomizeToggleClick(false).
 */
package com.dorvivia.overview.activities.detail

import android.graphics.PorterDuff
import android.support.constraint.Group
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.view.ActionMode
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.beltenex.common.views.widgets.StoppableNestedScrollView
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.ui.reportEntity.BiddableBarPresenter
import com.dorvivia.overview.activities.report.list.ui.reportEntity.BiddableBarViewContract
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.notifications.custom.rules.CustomRulesFragment
import com.dorvivia.overview.sharedUi.chart.ChartColumnRecyclerAdapter
import com.dorvivia.overview.sharedUi.chart.DorviviaChart
import com.dorvivia.overview.sharedUi.chart.DorviviaChartPresenter
import com.dorvivia.overview.sharedUi.groupingSelector.GroupingRecyclerHelper
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.appearWithFadeIn
import com.dorvivia.overview.sharedUi.helpers.disappearWithFadeOut
import com.dorvivia.overview.sharedUi.loadinglayout.NewLoadingLayout
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnDataAdapter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnViewVH
import com.dorvivia.overview.sharedUi.reusable.TagView
import com.dorvivia.overview.sharedUi.reusable.toast
import com.dorvivia.overview.views.bidEditor.ChangeBidDialogFragment

import java.math.BigDecimal

/**
 * Strips trailing zeros, then tries to show exactly three decimals. setScale(3) with no rounding
 * mode throws ArithmeticException when digits would be lost, so values with more decimals fall
 * back to the stripped form. For example, 1.500 becomes 1.5 and then 1.500, while 1.23456 makes
 * setScale throw and stays 1.23456.
 */
fun BigDecimal.stripTrailingZeroAndScale(): BigDecimal {
    return try {
        stripTrailingZeros().setScale(3)
    } catch (e: ArithmeticException) {
        stripTrailingZeros()
    }
}

class DetailActivityDisplay(val activity: BaseActivity) : DetailDisplay, BiddableBarPresenter, BiddableBarViewContract {
    /**
     * Returning this makes the BiddableBarPresenter defaults drive this same object as their view.
     */
    override val view: BiddableBarViewContract
        get() = this

    /**
     * The getter reads the group's real visibility. Hiding uses GONE, so the section also gives up
     * its layout space.
     */
    override var biddableSectionVisible: Boolean
        get() = biddableBarFrame.visibility == VISIBLE
        set(value) {
            biddableBarFrame.visibility = if (value) {
                VISIBLE
            } else {
                GONE
            }
        }

    /**
     * If the activity has no support action bar yet, the title is dropped without error.
     */
    override fun setTitle(title: Int) {
        activity.supportActionBar?.setTitle(title)
    }

    override fun setTitle(title: String) {
        activity.supportActionBar?.title = title
    }

    /**
     * Lazy, so the chart is looked up on first use rather than at construction. The presenter
     * keeps the chart instance found at that moment.
     */
    private val graphPresenter by lazy { DorviviaChartPresenter(chart, activity) }
    /**
     * First touched in init, which captures the drilldown recycler present at that time.
     */
    private val groupingRecyclerHelper by lazy { GroupingRecyclerHelper(drilldownRecycler) }

    /**
     * Each event lambda starts as a no-op, so events fired before the caller assigns a handler are
     * ignored.
     */
    override var onBidEditClick: () -> Unit = {}
    override var onRefreshClick: () -> Unit = {}
    override var onCustomizeToggleClick: (Boolean) -> Unit = {}
    override var onDrillDownClick: () -> Unit = {}
    override var onChartColumnClick: (Column) -> Unit = {}
    override var onGroupingClicked: (List<GroupBy>) -> Unit = {}
    override var onNavigationClick: () -> Unit = {}
    override var onColumnVisibilityToggle: (Column) -> Unit = {}
    override var onChartColumnPositionChange: (Column, Int) -> Unit = { _, _ -> }
    override var onCopyCampaignUrlClick: () -> Unit = {}
    override var onCampaignUrlClick: () -> Unit = {}
    override var onImageClick: (String, View) -> Unit = { _, _ -> }
    override var onBiddableCampaignToggleSwitch: (Boolean) -> Unit = {}

    /**
     * Non-null exactly while the customize action mode is shown; it gates long-press drag and
     * column visibility toggles.
     */
    private var actionMode: ActionMode? = null
    /**
     * Set only in init; showGraph before init throws UninitializedPropertyAccessException.
     */
    private lateinit var availableChartColumns: List<Column>
    private lateinit var chartColumnAdapter: ChartColumnRecyclerAdapter

    /**
     * Allows vertical dragging only, with swiping disabled. Long-press drag works only while
     * actionMode is active, and the drag icon can start a drag explicitly through startDrag.
     */
    val recyclerColumnTouchHelper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP.or(ItemTouchHelper.DOWN), 0) {
        // The last target position of the current drag, or -1 if the item has not moved.
        private var dragTo = -1
        override fun isLongPressDragEnabled(): Boolean = actionMode != null

        override fun isItemViewSwipeEnabled() = false

        // Called once for each step of a drag. It moves the adapter item and records the target;
        // returning true confirms the move was applied.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            dragTo = target.position
            columnsAdapter.onViewMoved(viewHolder.position, target.position)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        // Runs when the drag ends and reports only the final placement. For example, dragging from
        // 0 to 3 passes through 1, 2 and 3, but reports only the column now at 3 with index 3.
        // Resetting to -1 means a press without movement reports nothing.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            if (dragTo != -1) {
                onChartColumnPositionChange(columnsAdapter.items[dragTo].column, dragTo)
            }
            dragTo = -1
        }
    })

    /**
     * Must be called before any method that uses the chart adapter or availableChartColumns. The
     * toolbar becomes the support action bar before the home and up flags are set on it.
     */
    override fun init(availableChartColumns: List<Column>, customRulesVisible: Boolean) {
        this.availableChartColumns = availableChartColumns

        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setHomeButtonEnabled(true)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)

        // Only menu_customize triggers an action, but returning true marks every toolbar item
        // click as handled.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_customize) {
                onCustomizeToggleClick(true)
            }
            true
        }
        toolbar.setNavigationOnClickListener {
            // The analytics event is logged before the navigation callback runs.
            activity.stats.reportEvent("nav_c_arrowBack")
            onNavigationClick()
        }
        campaignUrlCopyButton.setOnClickListener { onCopyCampaignUrlClick() }
        campaignUrl.setOnClickListener { onCampaignUrlClick() }
        // The image stays hidden until loadImage or imageContainerVisible shows it.
        image.visibility = GONE
        actionButton.setOnClickListener { onDrillDownClick() }
        changeBidButton.setOnClickListener { onBidEditClick() }
        toggle.setOnClickListener { onBiddableCampaignToggleSwitch((it as SwitchCompat).isChecked) }
        // The swipe spinner is cleared right after the callback. Progress during the reload is
        // shown separately through refreshLoaderVisible.
        itemRefreshLayout.setOnRefreshListener {
            onRefreshClick()
            itemRefreshLayout.isRefreshing = false
        }

        // Every available column starts unselected in a mutable copy, with colours computed from
        // the same list. showGraph later marks the selected ones.
        chartColumnAdapter = ChartColumnRecyclerAdapter(ArrayList(availableChartColumns.map { ChartColumnRecyclerAdapter.ColumnRecyclerData(it, false) }),
                ColumnPrinter.getColumnColorConfig(activity, availableChartColumns),
                { onChartColumnClick(it) })

        chartRecycler.adapter = chartColumnAdapter
        // The chart column chips are laid out three per row.
        chartRecycler.layoutManager = GridLayoutManager(activity, 3)

        columnsRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        columnsRecyclerView.adapter = columnsAdapter
        columnsRecyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_fall_down)
        // Attaching here means column dragging works only after init.
        recyclerColumnTouchHelper.attachToRecyclerView(columnsRecyclerView)
        chart.enableMarkerView()
        groupingRecyclerHelper.init()
        // The wrapper reads onGroupingClicked at click time, so reassigning it later still takes
        // effect. The same holds for the other braces-wrapped listeners above.
        groupingRecyclerHelper.onGroupingClicked = { onGroupingClicked(it) }

        setupCustomNotificationsFrame(customRulesVisible)
    }

    /**
     * The getter reports the current visibility; the setter fades the bar in or out instead of
     * switching it instantly.
     */
    override var refreshLoaderVisible: Boolean
        get() = progressBar.visibility == VISIBLE
        set(value) {
            value.let {
                if (it) {
                    progressBar.appearWithFadeIn()
                } else {
                    progressBar.disappearWithFadeOut()
                }
            }
        }

    override var imageContainerVisible: Boolean
        get() = image.visibility == VISIBLE
        set(value) {
            image.visibility = (if (value) VISIBLE else GONE)
        }

    /**
     * The backing field remembers the last requested state. The setter switches the loading layout
     * between its spinner and its content.
     */
    override var graphLoading: Boolean = false
        set(value) {
            field = value
            if (value) {
                chartLoadingLayout.showLoading()
            } else {
                chartLoadingLayout.showContent()
            }
        }

    override var detailsLoading: Boolean = false
        set(value) {
            field = value
            if (value) {
                columnsRecyclerViewLoadingLayout.showLoading()
            } else {
                columnsRecyclerViewLoadingLayout.showContent()
            }
        }


    private fun scrollToTop() {
        scrollView.scrollTo(0, 0)
    }

    /**
     * Reads true only when both the recycler and the action button are visible. Hiding makes the
     * recycler and label GONE but leaves the button INVISIBLE, so it still takes up layout space.
     */
    override var drilldownActionsVisible: Boolean
        get() = (drilldownRecycler.visibility == VISIBLE && actionButton.visibility == VISIBLE)
        set(value) {
            if (value) {
                drilldownRecycler.visibility = VISIBLE
                drilldownLabel.visibility = VISIBLE
                actionButton.visibility = VISIBLE
            } else {
                drilldownRecycler.visibility = GONE
                drilldownLabel.visibility = GONE
                actionButton.visibility = INVISIBLE
            }
        }

    /**
     * Glide caches the image on disk. Each call replaces the click listener, so a click reports
     * the most recently loaded url together with the image view.
     */
    override fun loadImage(url: String) {
        Glide.with(activity).load(url).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(image)
        image.setOnClickListener { onImageClick(url, image) }
    }

    /**
     * A null url hides the whole frame. Otherwise the text is parsed as HTML so the <u> tag
     * underlines it.
     */
    override fun setCampaignUrl(url: String?) {
        if (url != null) {
            campaignUrlFrame.visibility = VISIBLE
            campaignUrl.text = Html.fromHtml("<u>$url</u>")
        } else {
            campaignUrlFrame.visibility = GONE
        }
    }

    override fun confirmCampaignUrlCopy() {
        toast(activity, R.string.campaign_url_copy_confirmation, Toast.LENGTH_SHORT).show()
    }

    override fun showAvailableGroupings(categories: List<MenuMetaCategory>, variables: List<CustomVariableResource>) {
        // No items are passed for the middle argument; only the categories and custom variables
        // are shown.
        groupingRecyclerHelper.setGroupBy(categories, emptyList(), variables)
    }

    /**
     * The dialog is shown under a fixed fragment tag through the activity's support fragment
     * manager.
     */
    override fun showBidChangeDialog(actionableItem: ActionableListItem, callback: ChangeBidDialogFragment.Callback) {
        ChangeBidDialogFragment.create(actionableItem, callback).show(activity.supportFragmentManager, "ChangeBidDialogFragment")
    }

    /**
     * Entering starts the action mode only if none is active. Leaving only hides the info text,
     * because ending the action mode itself is what reports onCustomizeToggleClick(false).
     */
    override fun toggleCustomizeMode(inCustomizeMode: Boolean) {
        if (inCustomizeMode && actionMode == null) {
            startActionMode()
        }
        columnsCustomizeModeInfo.visibility = if (inCustomizeMode) VISIBLE else GONE
    }

    /**
     * The sign picks the trend icon and the tint. For example, -3.5 shows the down icon in the
     * minus colour. Zero keeps the icon unchanged and uses the zero colour, but both icons are
     * then set to GONE.
     */
    override fun setProfit(profitValue: Float) {
        val color = when {
            profitValue > 0 -> {
                profitIcon.setImageResource(R.drawable.ic_trending_up)
                ResCache.cachedColor(R.color.dorvivia_campaign_profit_plus, activity)
            }
            profitValue < 0 -> {
                profitIcon.setImageResource(R.drawable.ic_trending_down)
                ResCache.cachedColor(R.color.dorvivia_campaign_profit_minus, activity)
            }
            else -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_zero, activity)
        }

        profitMoneyIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        profitIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        val visibility = if (profitValue == 0f) {
            GONE
        } else {
            VISIBLE
        }
        profitIcon.visibility = visibility
        profitMoneyIcon.visibility = visibility
    }


    /**
     * onCreateActionMode records the mode and scrolls to the top. Any way of ending it, whether
     * the cancel item or back, runs onDestroyActionMode, which clears actionMode and reports
     * onCustomizeToggleClick(false). Returning false from onPrepareActionMode means the menu needs
     * no update.
     */
    private fun startActionMode() {
        activity.startSupportActionMode(object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                return when {
                    item.itemId == R.id.actionmode_cancel -> {
                        mode.finish()
                        true
                    }
                    else -> false
                }
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(R.menu.menu_detail_actionmode, menu)
                mode.setTitle(R.string.menu_customize)
                actionMode = mode
                scrollToTop()
                return true
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                actionMode = null
                onCustomizeToggleClick(false)
                scrollToTop()
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

        })
    }

    override fun createMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.menu_detail, menu)
    }

    /**
     * Declared after recyclerColumnTouchHelper, but the helper touches columnsAdapter only inside
     * drag callbacks, so both are initialised by the time any drag runs. A long press is not
     * consumed, and a click toggles a column only in customize mode.
     */
    private val columnsAdapter = ReportColumnDataAdapter(arrayListOf<ReportColumnData>(), object : ReportColumnViewVH.AdapterCallback {
        override fun onItemLongPress(item: ReportColumnData): Boolean {
            return false
        }

        override fun onItemClick(item: ReportColumnData) {
            if (actionMode != null) {
                onColumnVisibilityToggle(item.column)
            }
        }

        override fun onDragIconTouch(vh: RecyclerView.ViewHolder) {
            recyclerColumnTouchHelper.startDrag(vh)
        }

    })

    /**
     * The entity name and biddable bar are filled in before the column list is replaced.
     */
    override fun setSourceRow(row: CachedRow, reportColumnsData: List<ReportColumnData>, customVariables: List<CustomVariableResource>) {
        setupEntityName(row, customVariables)
        setupBiddableUi(row)
        columnsAdapter.updateItems(reportColumnsData)
    }

    /**
     * Rebuilds the chart chips in their current order and marks as selected those contained in
     * columns. For example, items A, B, C with columns [B] become A off, B on, C off.
     */
    override fun showGraph(graphData: ReportTimeTable, columns: List<Column>) {
        graphPresenter.showReport(columns, availableChartColumns, graphData)
        chartColumnAdapter.updateItems(chartColumnAdapter.items.map { ChartColumnRecyclerAdapter.ColumnRecyclerData(it.column, columns.contains(it.column)) })
    }

    private fun setupCustomNotificationsFrame(customRulesVisible: Boolean) {
        customNotificationsFrame.visibility = if (customRulesVisible) {
            VISIBLE
        } else {
            GONE
        }
        // When custom rules are hidden, no fragment is added and any existing one is left in
        // place.
        if (!customRulesVisible) {
            return
        }

        // Adds a fragment into the frame unless one is already there. The commit is asynchronous.
        if (activity.supportFragmentManager.findFragmentByTag("CustomRulesFragment") != null) {
            return
        }
        activity.supportFragmentManager.beginTransaction().apply {
            add(R.id.customNotificationsFrame, CustomRulesFragment(), "CustomRulesFragment")
            commit()
        }
    }

    /**
     * The bullet prefix is used only when there is more than one grouping.
     */
    private fun setupEntityName(row: CachedRow, customVariables: List<CustomVariableResource>) {
        val prefix = if (row.criteria.groupings.size > 1) {
            "• "
        } else {
            ""
        }
        // Null or empty names become "Unknown". For example, two groupings with values "Spring"
        // and "" give "• Spring\n• Unknown", while a single grouping "Spring" gives just "Spring".
        entityName.text = row.criteria.groupings.map { it.getNameForRow(row.row).takeIf { it?.isNotEmpty() == true } ?: "Unknown" }.joinToString("\n• ", prefix = prefix)
        // This local shadows the entityName view and holds the primary grouping's display name,
        // which is used for the bid label.
        val entityName = row.criteria.primaryGrouping.getName(activity, customVariables)

        bidValueLabel.text = activity.getString(R.string.entity_bid, entityName)

    }

    /**
     * A null bid hides the bid frame. Zero, tested with compareTo so that 0.00 also counts, shows
     * the default string. Any other value is formatted, so 2.5 becomes "$ 2.500". Setting the
     * VISIBLE state also re-enables the change button.
     */
    override fun displayBidValue(bid: BigDecimal?) {
        if (bid != null) {
            if (bid.compareTo(BigDecimal.ZERO) != 0) {
                bidValue.text = "$ ${ bid.stripTrailingZeroAndScale() }"
            } else {
                bidValue.setText(R.string.default_string)
            }
            setDspBidState(DspBidState.VISIBLE)
        } else {
            setDspBidState(DspBidState.GONE)
        }
    }

    override fun displayTags(tags: List<String>?) {
        // Old tags are cleared first so repeated calls do not accumulate. A null or empty list
        // hides the cloud.
        campaignTagCloud.removeAllViews()
        tags?.forEach {
            campaignTagCloud.addView(TagView.createTag(activity, it, ResCache.cachedColor(R.color.tag_background_color, activity)))
        }
        if (tags?.isNotEmpty() == true) {
            campaignTagCloud.visibility = VISIBLE
        } else {
            campaignTagCloud.visibility = GONE
        }
    }

    override var biddableCampaignToggleEnabled
        get() = toggle.isEnabled
        set(value) {
            toggle.isEnabled = value
        }

    override var biddableCampaignToggleValue
        get() = toggle.isChecked
        set(value) {
            toggle.isChecked = value
        }

    /**
     * changeBidButton.isEnabled is also written by setDspBidState, so whichever of the two is
     * called last wins.
     */
    override var bidIsEditable
        get() = changeBidButton.isEnabled
        set(value) {
            changeBidButton.isEnabled = value
        }

    override fun setBiggableToggleText(textRes: Int) {
        toggle.setText(textRes)
    }

    /**
     * Works on the biddable section's tagCloud, which is separate from campaignTagCloud used by
     * displayTags.
     */
    override fun clearBiddableSectionTags() {
        tagCloud.removeAllViews()
    }

    override fun addTagInBiddableSection(text: String, colorResId: Int) {
        tagCloud.addView(TagView.createTag(activity, text, ResCache.cachedColor(colorResId, activity)))
    }

    /**
     * Resolves the string resource, then delegates to the text overload.
     */
    override fun addTagInBiddableSection(textRes: Int, colorResId: Int) {
        val text = activity.resources.getString(textRes)
        addTagInBiddableSection(text, colorResId)

    }

    /**
     * Explicitly runs the BiddableBarPresenter interface default, which writes through view, and
     * view is this object.
     */
    override fun setupBiddableUi(row: CachedRow) {
        super<BiddableBarPresenter>.setupBiddableUi(row)
    }

    /**
     * LOADING and LOCKED both show the frame with the button disabled; only VISIBLE enables it.
     */
    override fun setDspBidState(state: DspBidState) {
        when (state) {
            DspBidState.GONE -> {
                changeBidFrame.visibility = GONE
            }
            DspBidState.VISIBLE -> {
                changeBidFrame.visibility = VISIBLE
                changeBidButton.isEnabled = true
            }
            DspBidState.LOADING, DspBidState.LOCKED -> {
                changeBidFrame.visibility = VISIBLE
                changeBidButton.isEnabled = false
            }
        }
    }

    // Views of the hosting activity's layout, looked up on each access
    private val biddableBarFrame: Group get() = activity.findViewById(R.id.biddableBarFrame)
    private val chart: DorviviaChart get() = activity.findViewById(R.id.chart)
    private val drilldownRecycler: RecyclerView get() = activity.findViewById(R.id.drilldownRecycler)
    private val toolbar: Toolbar get() = activity.findViewById(R.id.toolbar)
    private val campaignUrlCopyButton: AppCompatButton get() = activity.findViewById(R.id.campaignUrlCopyButton)
    private val campaignUrl: TextView get() = activity.findViewById(R.id.campaignUrl)
    private val image: ImageView get() = activity.findViewById(R.id.image)
    private val actionButton: ImageButton get() = activity.findViewById(R.id.actionButton)
    private val changeBidButton: AppCompatButton get() = activity.findViewById(R.id.changeBidButton)
    private val toggle: SwitchCompat get() = activity.findViewById(R.id.toggle)
    private val itemRefreshLayout: SwipeRefreshLayout get() = activity.findViewById(R.id.itemRefreshLayout)
    private val chartRecycler: RecyclerView get() = activity.findViewById(R.id.chartRecycler)
    private val columnsRecyclerView: RecyclerView get() = activity.findViewById(R.id.columnsRecyclerView)
    private val progressBar: ProgressBar get() = activity.findViewById(R.id.progressBar)
    private val chartLoadingLayout: NewLoadingLayout get() = activity.findViewById(R.id.chartLoadingLayout)
    private val columnsRecyclerViewLoadingLayout: NewLoadingLayout get() = activity.findViewById(R.id.columnsRecyclerViewLoadingLayout)
    private val scrollView: StoppableNestedScrollView get() = activity.findViewById(R.id.scrollView)
    private val drilldownLabel: TextView get() = activity.findViewById(R.id.drilldownLabel)
    private val campaignUrlFrame: Group get() = activity.findViewById(R.id.campaignUrlFrame)
    private val columnsCustomizeModeInfo: TextView get() = activity.findViewById(R.id.columnsCustomizeModeInfo)
    private val profitIcon: AppCompatImageView get() = activity.findViewById(R.id.profitIcon)
    private val profitMoneyIcon: AppCompatImageView get() = activity.findViewById(R.id.profitMoneyIcon)
    private val customNotificationsFrame: LinearLayout get() = activity.findViewById(R.id.customNotificationsFrame)
    private val entityName: TextView get() = activity.findViewById(R.id.entityName)
    private val bidValueLabel: TextView get() = activity.findViewById(R.id.bidValueLabel)
    private val bidValue: TextView get() = activity.findViewById(R.id.bidValue)
    private val campaignTagCloud: LinearLayout get() = activity.findViewById(R.id.campaignTagCloud)
    private val tagCloud: LinearLayout get() = activity.findViewById(R.id.tagCloud)
    private val changeBidFrame: Group get() = activity.findViewById(R.id.changeBidFrame)

    /**
     * The states that setDspBidState maps onto the change-bid frame and its button.
     */
    enum class DspBidState {
        GONE, VISIBLE, LOADING, LOCKED
    }
}
