/*
 * Dashboard page of the home screen that takes its error display from the host activity, which
 * must implement HomeContract, and reloads when the network returns. It listens for bus events
 * only between onResume and onPause.
 */
package com.dorvivia.overview.activities.home.dashboard

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.activities.home.HomeContract
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.customizable.CustomizableFragment
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomizableDashboardFragment : CustomizableFragment(), ApplicationInjected {
    private val sessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)

    private val errorDisplay: MessageErrorDisplay get() = (activity as HomeContract).errorDisplay

    /**
     * Joins client id and profile id with a dash; with client 7 and no profile the result is
     * "7-null".
     */
    override fun getUserName(): String
        = "${sessionManager.currentClientId}-${sessionManager.currentProfile?.id}"


    override fun onError(t: Throwable) = errorDisplay.handleError(t)


    /**
     * Runs on the main thread; GOT_NETWORK triggers refresh, and every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when (event) {
            EventBusMessageEvent.GOT_NETWORK -> refresh()
            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
