/*
 * Hosts the report screen and implements the contracts its helper controllers use, so that the
 * list, range bar, search, navigation and report controllers all reach its views, intent extras
 * and each other through this one object. onCreate sets the layout and initialises the range and
 * report controllers. It then syncs criteria and finally applies any row handed back from the
 * detail screen. onResume syncs criteria again, and onPause marks the report as seen and stores
 * cached criteria. Later intents go through the same detail-handling path, and a restored network
 * connection retries the list view model.
 */
package com.dorvivia.overview.activities.report

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentActivity
import android.view.Menu
import android.view.View
import android.view.ViewStub
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.detail.ReportColumnDataProvider
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.activities.navigation.NavigationDisplay
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.report.list.DorviviaListContract
import com.dorvivia.overview.activities.report.list.DorviviaListView
import com.dorvivia.overview.activities.report.list.DorviviaListViewController
import com.dorvivia.overview.activities.report.list.viewModel.DorviviaListViewModel
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.core.Groupings
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplayClass
import com.dorvivia.overview.sharedUi.searchBar.SearchBar
import com.dorvivia.overview.sharedUi.searchBar.SearchBarPresenter
import com.dorvivia.overview.sharedUi.searchBar.SearchBarVisibilityHelper
import com.dorvivia.overview.sharedUi.searchBar.SearchPresenter
import com.dorvivia.overview.views.rangeToolbar.RangeBarActivityDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeBarContract
import com.dorvivia.overview.views.rangeToolbar.RangeBarDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeController
import timber.log.Timber

class ReportActivity : BaseActivity(), DorviviaListContract, ApplicationInjected, DrilldownRouter, RangeBarContract, ReportContract, SearchContract, ActivityRevelationHelper {

    /**
     * Starts empty; because it is a var, the collaborators that share this contract can replace
     * it.
     */
    override var criteriaStack: List<Criteria> = listOf()
    override val router: RouterInterface = Router(this)
    override val drilldownRouter: DrilldownRouter = this
    /**
     * Unauthorised responses send the user to login through the router; all other errors keep the
     * behaviour of MessageErrorDisplayClass.
     */
    override val errorDisplay: ErrorDisplay = object : MessageErrorDisplayClass(this) {
        override fun handleUnauthorised() {
            router.goToLogin()
        }
    }
    /**
     * Resolved through NeedleLocator on first access and then cached, so these can be read only
     * after the activity exists.
     */
    override val groupings: Groupings by NeedleLocator.LazyCachedValue(this, Groupings::class.java)
    override val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    override val rangeBarController = RangeController(this)
    override val reportColumnDataProvider = ReportColumnDataProvider(this)

    override val lifecycleOwner: LifecycleOwner = this

    /**
     * Kotlin runs property initialisers in declaration order, so rangeBarController must stay
     * declared above this line.
     */
    override val rangeBarDisplay: RangeBarDisplay = RangeBarActivityDisplay(rangeBarController, this)
    override val reportDisplay: ReportDisplay = ReportActivityDisplay(this)
    override val bottomSheetDisplay: BottomSheetDisplay = BottomSheetDisplay(this)
    /**
     * Lazy because the bottom navigation view can be found only after setContentView in onCreate.
     */
    override val navigationDisplay: NavigationDisplay  by lazy { NavigationDisplay(activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)) }
    /**
     * Also lazy because it uses controller, which is declared further down; deferring creation
     * means controller is already initialised when this is first read.
     */
    override val navigationController: NavigationController by lazy { NavigationController(navigationDisplay, this, controller) }
    override val searchController: SearchController = SearchControllerImpl(this)
    override val searchPresenter: SearchPresenter = SearchBarPresenter(this, object : SearchBarVisibilityHelper {
        // Falls back to inflating the search bar from its stub when it is not in the layout yet
        override val searchBar: SearchBar
            get() = try {
                activity.findViewById(R.id.searchBar)
            } catch (e: Exception) {
                activity.findViewById<ViewStub>(R.id.searchBarStub).inflate() as SearchBar
            }
        // Checks for the view without touching the stub, so asking whether the bar exists never
        // inflates it.
        override val exists: Boolean
            get() = activity.findViewById<View>(R.id.searchBar) != null
    })

    override val dorviviaListController: DorviviaListViewController = DorviviaListViewController(this)
    private val controller = ReportController(this)
    private val gson = GsonProvider.gson

    override val activity: Activity
        get() = this

    override val context: Context
        get() = this

    override val fragmentActivity: FragmentActivity
        get() = this

    /**
     * Falls back to the default when the extras or the key are missing; the defaults passed to
     * getString and to the Elvis operator agree.
     */
    override val bookmarkName: String
        get() = (intent.extras?.getString(REPORT_CRITERIA_BOOKMARK_NAME_KEY, "") ?: "")

    /**
     * Looked up on every access and never cached; it is valid only after setContentView.
     */
    override val listDisplay: DorviviaListDisplay
        get() = findViewById<DorviviaListView>(R.id.main_list)

    override val reportCriteriaId: Long
        get() = intent.extras?.getLong(REPORT_CRITERIA_ID_KEY, 0L) ?: 0L

    /**
     * ViewModelProviders returns the instance held for this activity, so repeated reads share it.
     * Any failure is logged and turned into null, so callers use safe calls and skip the work.
     */
    override val dorviviaListViewModel: DorviviaListViewModel?
        get() = try {
            ViewModelProviders.of(this).get(DorviviaListViewModel::class.java)
        } catch (t: Throwable) {
            Timber.e(t)
            null
        }

    override fun gotNetwork() {
        super.gotNetwork()
        dorviviaListViewModel?.retry()
    }

    /**
     * The report controller gets the first chance to handle back; the activity finishes only when
     * the controller does not consume it.
     */
    override fun onBackPressed() {
        stats.reportEvent("nav_c_backpress")
        if (controller.consumeBackPress()) return
        router.finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set first because the lazy displays and listDisplay find their views
        // in it.
        super<BaseActivity>.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)
        initRevelation()
        rangeBarController.init()
        controller.init()
        controller.syncCriteria()
        // Runs last, after the criteria sync. On a first start, onResume then syncs criteria a
        // second time.
        handleIntentFromDetail(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        reportDisplay.createMenu(menu)
        return true
    }

    /**
     * setIntent is not called, so bookmarkName and reportCriteriaId still read the extras of the
     * intent that created the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentFromDetail(intent)
    }

    override fun onNewNotification(newMessage: Boolean) {
        // Refreshes the inbox state whatever the value of newMessage.
        navigationController.updateInboxState()
    }

    override fun onPause() {
        super.onPause()
        // Stores the seen state and cached criteria whenever the screen leaves the foreground.
        dorviviaListController.trackReportAsSeen()
        controller.createOrUpdateCachedCriteriaIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        controller.syncCriteria()
        controller.resume()
    }

    private fun handleIntentFromDetail(intent: Intent) {
        // Acts only when item_content parses into a CachedRow. An edited row is handed to the list
        // first, before either the drilldown or the refresh.
        readCachedRowFromBundle(intent.extras)?.let { currentItem ->
            if (intent.getBooleanExtra("item_edited", false)) {
                dorviviaListController.consumeActivityResult(currentItem)
            }
            // The presence of the key decides the branch. For example, a value that is not a
            // GroupBy name gives null, and the drilldown then runs with an empty grouping list.
            if (intent.hasExtra("item_drilldown")) {
                val groups = readCustomDrilldownGrouping(intent.extras)
                controller.drilldown(currentItem, groups ?: emptyList())
            } else {
                dorviviaListViewModel?.refreshExistingEntities()
            }
        }
    }

    /**
     * Deserialises the JSON under item_content with the shared Gson; malformed content is logged
     * and yields null.
     */
    private fun readCachedRowFromBundle(bundle: Bundle?): CachedRow? {
        return try {
            bundle?.getString("item_content")?.let {
                gson.fromJson<CachedRow>(it, CachedRow::class.java)
            }
        } catch (t: Throwable) {
            Timber.e(t)
            null
        }
    }

    private fun readCustomDrilldownGrouping(bundle: Bundle?): List<GroupBy>? {
        return bundle?.getString("item_drilldown")?.let {
            // An empty value is treated as absent, so no enum lookup is attempted for it.
            val attemptedToRead = if (it.isEmpty()) null else it
            try {
                // GroupBy.valueOf throws for unknown names; that is caught below, logged and
                // turned into null, while a valid name yields a one-element list.
                attemptedToRead?.let { listOf(GroupBy.valueOf(it)) }
            } catch (e: Exception) {
                Timber.e(e, "Unable to read grouping from bundle: $attemptedToRead")
                null
            }
        }
    }

    companion object {
        /**
         * Extra keys that bookmarkName and reportCriteriaId read from the launching intent.
         */
        const val REPORT_CRITERIA_BOOKMARK_NAME_KEY = "report_criteria_bookmark_name"
        const val REPORT_CRITERIA_ID_KEY = "report_criteria_id"
    }
}
