/*
 * Hosts the settings screen. It sets up the toolbar and pull-to-refresh through SettingsDisplay
 * and adds the account fragment. When the notifications toggle is on, it also adds the
 * notification settings fragment. It can then narrow the view to the one section named by the
 * ROUTING extra. The ORIGIN extra records which bottom-navigation page opened the screen: it is
 * marked as selected at startup, and it decides whether picking a tab just closes this screen or
 * reopens home at another page.
 */
package com.dorvivia.overview.activities.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.view.Window
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.fixSharedElementTransitionMemoryLeak
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.navigation.BottomNavigationCallback
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.activities.navigation.NavigationDisplay
import com.dorvivia.overview.activities.settings.account.AccountContract
import com.dorvivia.overview.activities.settings.account.AccountFragment
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.notificationsEnabled
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.settings.NotificationsSettingsFragment
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.CollapsableFrameLayout
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity(), ActivityRevelationHelper, AccountContract, MessageErrorDisplay, JobHolder,
        BottomNavigationCallback {

    companion object {
        val ORIGIN = "ORIGIN"
        val ROUTING = "ROUTING"
    }

    /**
     * Resolved on first use through NeedleLocator and then cached. Both setupFragments and
     * routeToSectionFromIntent read it.
     */
    private val toggles: BusinessToggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)
    override val router: RouterInterface = Router(this)
    override val errorDisplay: ErrorDisplay = this
    override val messageDisplay: MessageDisplay = SnackbarDisplay(this, R.id.settings_coordinator)
    /**
     * Lazy so the bottom navigation view is looked up only on first use, which happens in
     * navigationController.init() after setContentView has inflated the layout.
     */
    private val navigationDisplay: NavigationDisplay by lazy {
        val root = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        NavigationDisplay(root)
    }

    private val navigationController: NavigationController by lazy {
        NavigationController(navigationDisplay, this, this)
    }

    /**
     * Read from the intent on each access. The safe cast gives null when the extra is missing or
     * is not a PageDefinition.
     */
    private val originPage: PageDefinition?
        get() = intent.getSerializableExtra(ORIGIN) as? PageDefinition

    val display = SettingsDisplay(this)
    enum class Routing { ACCOUNT, NOTIFICATIONS }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixSharedElementTransitionMemoryLeak(this)
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.activity_settings)
        initRevelation()

        display.onNavigationUp = { router.finishActivity() }
        // Refresh is only broadcast as a REFRESH event on the default EventBus, and
        // SettingsDisplay clears the spinner right after this returns.
        display.onRefresh = { EventBus.getDefault().post(EventBusMessageEvent.REFRESH) }
        display.init()
        navigationController.init()
        // setupFragments runs first and sets the notifications layout's visibility from the
        // toggle. Routing afterwards only expands or collapses the sections.
        setupFragments()
        routeToSectionFromIntent(intent)
        markOriginOnBottomNav()
    }

    private fun markOriginOnBottomNav() {
        originPage?.let {
            navigationController.setSelection(it)
        }
    }

    private fun routeToSectionFromIntent(intent: Intent) {
        // With no ROUTING extra, every section keeps its layout state.
        if (!intent.hasExtra(ROUTING)) return
        // Unlike originPage, this is a hard cast, so a ROUTING extra of another type throws
        // ClassCastException.
        val destination = intent.getSerializableExtra(ROUTING) as Routing
        // A NOTIFICATIONS request is dropped when the toggle is off, because that section is
        // hidden. An ACCOUNT request still collapses the hidden notifications layout.
        if (destination == Routing.NOTIFICATIONS && !toggles.notificationsEnabled()) return
        display.displaySingleSection(destination)
    }

    private fun setupFragments() {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        if (toggles.notificationsEnabled()) {
            findViewById<CollapsableFrameLayout>(R.id.notificationSettingsCollapsableLayout)
                    .visibility = View.VISIBLE

            // Each container is checked first, so a fragment the fragment manager already holds,
            // for example after the activity is recreated, is not added a second time.
            if (fragmentManager.findFragmentById(R.id.notificationsSettingsFragmentContainer) == null) {
                transaction.add(R.id.notificationsSettingsFragmentContainer, NotificationsSettingsFragment())
            }
        } else {
            findViewById<CollapsableFrameLayout>(R.id.notificationSettingsCollapsableLayout)
                    .visibility = View.GONE
        }

        if (fragmentManager.findFragmentById(R.id.accountFragmentContainer) == null) {
            transaction.add(R.id.accountFragmentContainer, AccountFragment())
        }

        // One commit adds any missing fragments together.
        transaction.commit()
    }

    override val activity: Activity get() = this

    /**
     * After the base handling, any message shown through the snackbar display is cancelled once
     * the network returns.
     */
    override fun gotNetwork() {
        super.gotNetwork()
        messageDisplay.cancelMessage()
    }

    /**
     * Opens login and then also closes this screen.
     */
    override fun handleUnauthorised() {
        router.goToLogin()
        router.finishActivity()
    }

    override fun onNavigationItemSelected(page: PageDefinition) {
        // A different tab closes this screen with ignoreUnrevelation = true and starts home with
        // HOME_PAGE_ORDINAL set to that page's ordinal, for example 2 for the third PageDefinition
        // constant. Picking the origin tab just closes back to it.
        if (page != originPage) {
            router.finishActivity(ignoreUnrevelation = true)
            router.goHome(originalIntentWithExtras = Intent().apply { putExtra("HOME_PAGE_ORDINAL", page.ordinal) })
        } else {
            router.finishActivity()
        }
    }

    override fun onBackPressed() {
        router.finishActivity()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only after onCreate.
        navigationController.sync()
    }
}
