package com.dorvivia.overview.activities.navigation

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.notificationsEnabled
import com.dorvivia.overview.notifications.api.NotificationsApi

import timber.log.Timber

/**
 * Wires the bottom navigation of a screen: taps go to the callback, the screen's own page stays
 * checked, and the inbox item shows the number of unseen notifications.
 */
class NavigationController(
        private val display: NavigationDisplay,
        private val activity: BaseActivity,
        private val callback: BottomNavigationCallback
) : ApplicationInjected {

    private val api by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private val toggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)

    /**
     * The page this screen belongs to. Null on the home screen, whose pager checks the items.
     */
    private var selection: PageDefinition? = null

    fun init() {
        display.onItemSelected = { callback.onNavigationItemSelected(it) }
        display.init()
    }

    fun setSelection(page: PageDefinition) {
        selection = page
        display.select(page)
    }

    /**
     * Run on resume: a tap made before the screen was left may have checked another item, and
     * notifications may have been seen elsewhere meanwhile.
     */
    fun sync() {
        selection?.let { display.select(it) }
        updateInboxState()
    }

    fun updateInboxState() {
        if (!toggles.notificationsEnabled()) {
            display.unseenCount = 0
            return
        }
        // Runs in the activity's job, so it is cancelled when the activity is destroyed. A failure
        // keeps the badge as it was.
        activity.launch {
            try {
                display.unseenCount = api.unseenCount()
            } catch (e: Exception) {
                Timber.w(e, "Unable to get the unseen notifications count")
            }
        }
    }
}
