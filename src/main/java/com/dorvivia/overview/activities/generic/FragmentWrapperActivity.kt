/*
 * Hosts one fragment, whose class comes from the launching intent, inside a shared screen with a
 * toolbar and bottom navigation. onCreate reads the params, sets the layout, wires the toolbar
 * callbacks, adds the fragment and then marks the tab given by params.selection. Back, Up, a tab
 * choice and an unauthorised response all leave through the router: this activity finishes, and
 * home (with a page ordinal) or login is opened.
 */
package com.dorvivia.overview.activities.generic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.view.Window
import com.beltenex.common.framework.activities.HasActivityParams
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
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.model.BackendException
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.sharedUi.reusable.ToolbarContract
import org.greenrobot.eventbus.EventBus

class FragmentWrapperActivity:BaseActivity(), BottomNavigationCallback, MessageErrorDisplay, ApplicationInjected,
    ToolbarContract, ActivityRevelationHelper, HasActivityParams<FragmentWrapperActivityParams>{

    override val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)

    /**
     * Starts with the defaults and is handed to loadParamsCls in onCreate before selection or
     * titleResId is read.
     */
    override var params = FragmentWrapperActivityParams()
    val router: RouterInterface = Router(this)
    override val messageDisplay: MessageDisplay = SnackbarDisplay(this, R.id.generic_coordinator)
    val display = FragmentWrapperDisplay(this)
    // Lazy, so the view is looked up only after setContentView
    private val navigationDisplay by lazy {
        NavigationDisplay(activity.findViewById<BottomNavigationView>(R.id.bottom_navigation))
    }
    /**
     * Also lazy, because it builds navigationDisplay; it is first used in onCreate after
     * setContentView, so the bottom navigation view exists by then.
     */
    private val navigationController by lazy { NavigationController(navigationDisplay, this, this) }

    companion object {
        /**
         * Callers must put a Class<out Fragment> under this key, and the fragment is built from
         * that class.
         */
        var FRAGMENT_CLASS_EXTRA :String = "fragmentClass"
            private set
    }

    /**
     * The safe cast yields null when the extra is missing or is not a Class, and in that case no
     * fragment is added.
     */
    private fun getFragmentClass() =
        intent.getSerializableExtra(FRAGMENT_CLASS_EXTRA) as? Class<out Fragment>

    private fun markOriginOnBottomNav() {
        navigationController.setSelection(params.selection)
    }

    private fun setupFragment() {
        // On re-creation the fragment manager has already restored the fragment, so adding another
        // here would stack a duplicate in the container.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) != null) return
        getFragmentClass()?.run {
            // Class.newInstance needs a public no-argument constructor and throws if the class has
            // none.
            val fragment = newInstance()
            fragment?.let {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.fragmentContainer,fragment)
                transaction.commit()
            }
        }
    }

    override fun gotNetwork() {
        super.gotNetwork()
        messageDisplay.cancelMessage()
    }

    /**
     * An unauthorised response sends the user to login and closes this screen, so it is not left
     * on the back stack.
     */
    override fun handleUnauthorised() {
        router.goToLogin()
        router.finishActivity()
    }

    /**
     * Back goes through the router instead of the default behaviour, so closing this screen always
     * takes the same path.
     */
    override fun onBackPressed() {
        router.finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixSharedElementTransitionMemoryLeak(this)
        // Window features must be requested before setContentView, so this line stays above it.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        loadParamsCls(FragmentWrapperActivityParams::class.java, params)
        setContentView(R.layout.activity_generic)
        initRevelation()
        // Up always lands on the inbox page of home, whatever tab this screen came from.
        display.onNavigationUp = {
            router.finishActivity(null,true)
            router.goHome(null,Intent().apply { putExtra("HOME_PAGE_ORDINAL", PageDefinition.INBOX.ordinal) })
        }
        display.onRefresh = {
            EventBus.getDefault().post(EventBusMessageEvent.REFRESH)
        }
        display.init(params.titleResId)
        navigationController.init()
        setupFragment()
        markOriginOnBottomNav()
    }

    override fun onNavigationItemSelected(page: PageDefinition) {
        // The flag is true only for the tab this screen was opened from; for example, with
        // selection INBOX, tapping INBOX passes true and tapping any other tab passes false.
        router.finishActivity(null,page == params.selection)
        router.goHome(null,Intent().apply { putExtra("HOME_PAGE_ORDINAL", page.ordinal) })
    }

    override fun onResume() {
        super.onResume()
        navigationController.sync()
    }

    override fun updateTitle(title: String) {
        display.updateTitle(title)
    }

    override val activity: Activity get() = this
}
