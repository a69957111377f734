/*
 * Hosts the detail screen for one report row and passes its lifecycle and UI events to a
 * DetailActivityController, a range-bar controller and a bottom-navigation controller. onCreate
 * loads the launch params and any saved state, copies campaign or offer identifiers from the row
 * into the intent, inflates the layout and hooks every display callback. It then initialises the
 * controllers and runs the first refresh. onResume swaps in a new observer on the report criteria;
 * each criteria value is stored globally, passed to the controller and range bar, and used to
 * title the toolbar. The params and state fields are read and written through DetailContract.
 */
package com.dorvivia.overview.activities.detail

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentActivity
import android.view.Menu
import android.view.Window

import com.beltenex.common.views.Debouncer
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.fixSharedElementTransitionMemoryLeak
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.navigation.BottomNavigationCallback
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.activities.navigation.NavigationDisplay
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.notifications.custom.rules.CustomRulesFragment
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.views.rangeToolbar.RangeBarActivityDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeBarContract
import com.dorvivia.overview.views.rangeToolbar.RangeController

import java.util.UUID

class DetailActivity : BaseActivity(),
DetailContract,
ApplicationInjected,
MessageErrorDisplay,
RangeBarContract,
ActivityRevelationHelper,
BottomNavigationCallback {

    /**
     * Reloads the data once connectivity returns, after the base class has handled the event.
     */
    override fun gotNetwork() {
        super.gotNetwork()
        controller.refresh()
    }

    override fun handleUnauthorised() {
        router.goToLogin()
    }

    companion object {
        const val ITEM_CONTENT_KEY = "item_content"

        const val ITEM_EDITED_KEY = "item_edited"
        const val ITEM_DRILLDOWN = "item_drilldown"
    }

    /**
     * The activity serves as its own error display.
     */
    override val errorDisplay: MessageErrorDisplay = this

    override val router: RouterInterface = Router(this)

    override var params: DetailActivityParams = DetailActivityParams()

    override var state: DetailActivityState = DetailActivityState()
    private val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    private val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    override val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)

    /**
     * Collapses rapid refresh taps so that taps inside the debouncer's 200 window start only one
     * refresh.
     */
    internal val refreshDebouncer = Debouncer(200)

    /**
     * Kept so that onResume can detach the previous observer before it attaches a new one. Without
     * this, every resume would add one more criteria listener and one more refresh.
     */
    private var criteriaObserver: Observer<Criteria>? = null

    /**
     * Lazy because findViewById returns nothing until setContentView has run. It is first used in
     * onCreate after the layout is inflated.
     */
    private val navigationDisplay by lazy {
        NavigationDisplay(activity.findViewById<BottomNavigationView>(R.id.bottom_navigation))
    }

    private val navigationController by lazy {
        NavigationController(navigationDisplay, this, this)
    }

    override val rangeBarController = RangeController(this)
    override val rangeBarDisplay = RangeBarActivityDisplay(rangeBarController, this, showSortBy = false)

    override val detailDisplay = DetailActivityDisplay(this)

    override val snackbarDisplay: SnackbarDisplay = SnackbarDisplay(this)
    /**
     * Messages are anchored to the detail coordinator layout, while snackbarDisplay keeps its
     * default anchor.
     */
    override val messageDisplay: MessageDisplay = SnackbarDisplay(this, R.id.detail_coordinator)

    /**
     * Fetched from the system service on every access rather than cached.
     */
    override val clipboardManager: ClipboardManager
        get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    override val reportColumnDataProvider = ReportColumnDataProvider(this)

    override val activity: Activity
        get() = this

    override val fragmentActivity: FragmentActivity
        get() = this

    override val gson: Gson = GsonProvider.gson

    /**
     * Built when the field is initialised, but its init() runs only in onCreate, after the layout
     * and callbacks exist.
     */
    private val controller: DetailActivityController = DetailActivityController(this)
    fun getController(): DetailActivityController {
        return controller
    }

    /**
     * Uses "?" as the name when the row or its universalName is null. Each of campaignId and
     * offerId is parsed with UUID.fromString, which throws IllegalArgumentException on a malformed
     * string. When both ids are present, both sets of extras are added.
     */
    private fun addEntityInfoToIntent() {
        val name = params.row?.universalName ?: "?"

        params.row?.campaignId?.let {
            CustomRulesFragment.addCampaignExtras(intent, UUID.fromString(it), name)
        }
        params.row?.offerId?.let {
            CustomRulesFragment.addOfferExtras(intent, UUID.fromString(it), name)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixSharedElementTransitionMemoryLeak(this)
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        // Must run before addEntityInfoToIntent, which reads params.row.
        loadParamsCls(DetailActivityParams::class.java, params)

        addEntityInfoToIntent()

        // On a first launch savedInstanceState is null.
        loadState(DetailActivityState::class.java, savedInstanceState)

        setContentView(R.layout.activity_detail)
        initRevelation()
        setUpCallbacks()

        // The controller and range bar are initialised before the first refresh so that the
        // refresh has somewhere to deliver its results.
        controller.init()
        rangeBarController.init()
        controller.refresh()

        // REPORTS is highlighted because this screen is reached from the reports page.
        navigationController.init()
        navigationController.setSelection(PageDefinition.REPORTS)
    }

    private fun setUpCallbacks() {
        detailDisplay.onCustomizeToggleClick = { it ->
            stats.reportEvent("ua_c_customize", "source" to "toolbarIcon")
            controller.toggleCustomizeMode(it)
        }

        detailDisplay.onChartColumnPositionChange = { column, prev ->
            stats.reportEvent("ua_c_updatedColumnPosition")
            controller.updateColumnPosition(column, prev)
        }
        detailDisplay.onColumnVisibilityToggle = {
            stats.reportEvent("ua_c_customizeColumnVisibility")
            controller.toggleColumnVisibility(it)
        }
        // The analytics event is sent on every tap, but the refresh itself goes through the
        // debouncer.
        detailDisplay.onRefreshClick = {
            stats.reportEvent("ua_c_refresh", "source" to "toolbarIcon")
            refreshDebouncer.click {
                controller.refresh()
            }
        }
        detailDisplay.onDrillDownClick = {
            stats.reportEvent("ua_c_drilldown", "source" to "actionButton")
            controller.drillDown()
        }
        // The grouping list is logged comma-joined, so a two-item list such as [a, b] is sent as
        // "a,b".
        detailDisplay.onGroupingClicked = {
            stats.reportEvent("ua_c_drilldown", "source" to "groupings", "groupBy" to it.joinToString(","))
            controller.drillDown(it)
        }
        // Closes this screen before opening the report, so the detail screen is not left on the
        // back stack underneath it.
        detailDisplay.onNavigationClick = {
            router.finishActivity()
            router.openReport()
        }
        detailDisplay.onBidEditClick = {
            stats.reportEvent("ua_c_bid")
            controller.onBidChange()
        }
        detailDisplay.onImageClick = { uri, view ->
            stats.reportEvent("ua_c_creativeImage")
            router.showImageActivity(uri, view)
        }
        detailDisplay.onBiddableCampaignToggleSwitch = {
            controller.togglePauseState(
                    active = it
            )
        }
        detailDisplay.onChartColumnClick = { controller.toggleColumnOnChart(it) }
        detailDisplay.onCopyCampaignUrlClick = { controller.copyCampaignUrl() }
        detailDisplay.onCampaignUrlClick = { controller.openCampaignUrl() }
    }

    /**
     * Only replaces the stored intent so that later reads see the new extras. No refresh is
     * started here.
     */
    override fun onNewIntent(intent: Intent) {
        setIntent(intent)
    }

    /**
     * The page is passed by its ordinal under HOME_PAGE_ORDINAL for the home screen to read.
     */
    override fun onNavigationItemSelected(page: PageDefinition) {
        val intent = Intent()
        intent.putExtra("HOME_PAGE_ORDINAL", page.ordinal)
        router.goHome(originalIntentWithExtras = intent)
    }

    override fun onResume() {
        super.onResume()

        controller.showItem()

        // Detaches the observer from the last resume before a fresh one is attached.
        criteriaObserver?.let { reportContext.criteriaLiveData.removeObserver(it) }
        val observer = Observer<Criteria> {
            // Null criteria values are ignored.
            it?.let {
                storage.globalCriteria = it.globalCriteria
                controller.refresh(it)
                rangeBarController.updateRange(it)
                // With several groupings the toolbar shows only the suffix. With one grouping its
                // display name comes first, for example "<name> <suffix>".
                if (it.isMultiGrouping) {
                    detailDisplay.setTitle(R.string.toolbar_details_suffix)
                } else {
                    val grouping = it.primaryGrouping
                    val name = grouping.getName(baseContext, userPresets.customVariables)
                    val text = getText(R.string.toolbar_details_suffix)
                    detailDisplay.setTitle("$name $text")
                }
            }
        }
        criteriaObserver = observer
        // The observer is tied to this activity's lifecycle.
        reportContext.criteriaLiveData.observe(this, observer)

        // Runs after the observer is registered, so criteria published by this assignment reach
        // it.
        reportContext.criteria = state.criteria

        navigationController.sync()
    }

    override fun onPause() {
        super.onPause()
        // Lets the controller stop its work while the screen is not in the foreground.
        controller.pause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes state after the base class has saved its own data, so loadState can restore it in
        // onCreate.
        saveState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        detailDisplay.createMenu(menu)
        return true
    }

    /**
     * Logs the event and finishes through the router instead of calling super.
     */
    override fun onBackPressed() {
        stats.reportEvent("nav_c_backpress")
        router.finishActivity()
    }
}
