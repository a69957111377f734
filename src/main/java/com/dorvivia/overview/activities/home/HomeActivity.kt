/*
 * Hosts the signed-in home screen. It sends users who have no session client or auth token to
 * login and closes itself; otherwise it inflates the layout, starts HomeController and applies the
 * launching intent. Displays and controllers are built lazily on first use, so the view lookups
 * run only after setContentView. Lifecycle and network-regained callbacks are passed to the
 * controller. Errors use MessageErrorDisplay's defaults, except unauthorised responses, which go
 * to a router that opens login at most once.
 */
package com.dorvivia.overview.activities.home

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentActivity
import android.view.Menu
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.UserConfigContract
import com.dorvivia.overview.UserConfigRefresher
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.baseComponents.BaseActivityWithState
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.reportContext.ReportContext
import com.dorvivia.overview.customizable.CustomizableFragment
import com.dorvivia.overview.model.BackendException
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeBarActivityDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeBarContract
import com.dorvivia.overview.views.rangeToolbar.RangeBarDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeController
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

class HomeActivity : BaseActivityWithState<HomeState>(), HomeContract, UserConfigContract, RangeBarContract,
        ApplicationInjected, MessageErrorDisplay {

    /**
     * Screen state lives on the activity and is exposed through HomeContract as a var that can be
     * replaced.
     */
    override var state: HomeState = HomeState()

    /**
     * Snackbars are anchored to the coordinator inside activity_home, so they can only show once
     * the layout is set.
     */
    override val messageDisplay: MessageDisplay = SnackbarDisplay(this, R.id.home_coordinator)

    /**
     * Returns the activity itself, so error handling runs through the MessageErrorDisplay
     * overrides below.
     */
    override val errorDisplay: MessageErrorDisplay
        get() = this

    override val router: RouterInterface = HomeRouter()

    /**
     * Lazy so findViewById runs after setContentView; reading display or navigationController also
     * triggers this lookup through their constructors.
     */
    override val navigationDisplay: HomeNavigationDisplay by lazy {
        HomeNavigationDisplay(findViewById<BottomNavigationView>(R.id.bottom_navigation))
    }

    override val display: HomeDisplay by lazy {
        HomeDisplay(this, navigationDisplay)
    }

    override val navigationController: NavigationController by lazy {
        NavigationController(navigationDisplay, this, display)
    }

    /**
     * Built eagerly during construction, unlike the lazy members, with the activity passed in.
     */
    override val configRefresher = UserConfigRefresher(this)
    override val rangeBarController: RangeController by lazy {
        RangeController(this)
    }
    override val rangeBarDisplay: RangeBarDisplay by lazy {
        RangeBarActivityDisplay(rangeBarController, this, false, false)
    }

    override val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    /**
     * Created with the activity before onCreate, but init() is only called after the login check
     * and setContentView succeed.
     */
    private val controller = HomeController(this)

    override val fragmentActivity: FragmentActivity
        get() = this
    /**
     * Queries ConnectivityManager on every read; nothing is cached.
     */
    override val hasNetwork: Boolean
        get() = Companion.hasNetwork(this)

    override val lifecycleOwner: LifecycleOwner
        get() = this

    /**
     * Several supertypes supply a default, so HomeContract's implementation is chosen explicitly.
     */
    override val reportContext: ReportContext
        get() = super<HomeContract>.reportContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning before setContentView means no lazy view is built and the controller is never
        // initialised for a logged-out user.
        if (!isLoggedIn()) {
            router.goToLoginWithCircleRevelation()
            finish()
            return
        }

        setContentView(R.layout.activity_home)

        controller.init()
        consumeIntent(intent)
    }

    /**
     * Both conditions must hold: a current client and a non-null, non-empty auth token.
     */
    private fun isLoggedIn() = sessionManager.currentClient != null && !sessionManager.authToken.isNullOrEmpty()

    override fun onPause() {
        super<BaseActivityWithState>.onPause()
        controller.pause()
    }

    override fun onResume() {
        super<BaseActivityWithState>.onResume()
        // The reported screen follows the page currently shown, for example REPORTS maps to
        // Screen.Reports.
        stats.setCurrentScreen(this, when (display.page) {
            PageDefinition.DASHBOARD -> StatsReporter.Screen.Dashboard
            PageDefinition.REPORTS -> StatsReporter.Screen.Reports
            PageDefinition.INBOX -> StatsReporter.Screen.Inbox
        })
        controller.resume()
    }

    override fun onNewIntent(intent: Intent) {
        super<BaseActivityWithState>.onNewIntent(intent)
        consumeIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        display.createMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        // The back press is reported, then the activity is closed through the router rather than
        // the default back handling.
        stats.reportEvent("nav_c_backpress")
        router.finishActivity()
    }

    private fun consumeIntent(intent: Intent) {
        // The page changes only when the extra is present. An extra of 2 selects
        // PageDefinition.values()[2], and an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        if (intent.hasExtra(HOME_PAGE_ORDINAL)) {
            val pageOrdinal = intent.getIntExtra(HOME_PAGE_ORDINAL, display.page.ordinal)
            display.page = PageDefinition.values()[pageOrdinal]
        }

        // Every intent is forwarded to the dashboard fragment, whether or not it carried a page
        // extra.
        passIntentToCustomizableDashboardFragment(intent)
    }

    private fun passIntentToCustomizableDashboardFragment(intent: Intent) {
        // Pager fragments are tagged "android:switcher:<pager id>:<position>"
        val tag = "android:switcher:${R.id.viewpager}:${PageDefinition.DASHBOARD.ordinal}"
        (supportFragmentManager.findFragmentByTag(tag) as? CustomizableFragment)?.consumeIntent(intent)
    }

    override fun unsafeShowError(throwable: Throwable) = super<MessageErrorDisplay>.unsafeShowError(throwable)

    override fun handleError(error: Throwable) = super<MessageErrorDisplay>.handleError(error)

    override fun onNewNotification(newMessage: Boolean) {
        // The event is posted only for a new message, but the inbox navigation state is refreshed
        // in both cases.
        if (newMessage) {
            EventBus.getDefault().post(EventBusMessageEvent.NEW_NOTIFICATION)
        }
        navigationController.updateInboxState()
    }

    override fun handleBackendError(error: BackendException) = super<MessageErrorDisplay>.handleBackendError(error)

    override fun handleHttpErrorCode(code: Int, error: Throwable) = super<MessageErrorDisplay>.handleHttpErrorCode(code, error)

    /**
     * Goes straight to the router's login, which opens at most once, instead of showing an error
     * message.
     */
    override fun handleUnauthorised() = router.goToLogin()

    override fun handleUnknownError(error: Throwable) = super<MessageErrorDisplay>.handleUnknownError(error)

    override fun cancelMessage() = super<MessageErrorDisplay>.cancelMessage()

    override fun showErrorMessage(message: String) = super<MessageErrorDisplay>.showErrorMessage(message)

    override fun showErrorMessage(messageId: Int) = super<MessageErrorDisplay>.showErrorMessage(messageId)

    override fun showErrorMessageWithAction(messageId: Int, actionId: Int, action: () -> Unit, shouldDismiss: Boolean) = super<MessageErrorDisplay>.showErrorMessageWithAction(messageId, actionId, action, shouldDismiss)

    override fun showNetworkError() = super<MessageErrorDisplay>.showNetworkError()

    override fun showNoNetworkError() = super<MessageErrorDisplay>.showNoNetworkError()

    override fun gotNetwork() {
        // The base handling runs first, then the controller reloads its data.
        super<BaseActivityWithState>.gotNetwork()
        controller.refresh()
    }

    /**
     * Its activity and context both point to the enclosing HomeActivity.
     */
    inner class HomeRouter : RouterInterface {
        @Volatile
        private var loginAlreadyOpened = AtomicBoolean(false)

        override val activity: Activity
            get() = this@HomeActivity

        override val context: Context
            get() = this@HomeActivity

        // Opens the login screen at most once
        override fun goToLogin() {
            // Locking on the router makes the check and the set one step, so when several
            // unauthorised responses arrive together only the first opens login, and every later
            // call does nothing.
            synchronized(this) {
                if (!loginAlreadyOpened.get()) {
                    loginAlreadyOpened = AtomicBoolean(true)
                    super.goToLogin()
                }
            }
        }
    }

    companion object {
        const val HOME_PAGE_ORDINAL = "HOME_PAGE_ORDINAL"

        fun hasNetwork(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo

            // A null active network counts as no connection.
            return activeNetworkInfo?.isConnected ?: false
        }
    }
}
