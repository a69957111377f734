/*
 * Inbox page of the home screen whose message display, error display and router all come from the
 * host activity through HomeContract. While resumed it reacts to bus events, refreshing when the
 * network returns and handling new notifications. It opens activities from intents through the
 * router.
 */
package com.dorvivia.overview.activities.home.inbox

import android.content.Intent

import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.home.HomeContract
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.inbox.InboxFragment
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InboxAppFragment : InboxFragment() {
    override val messageDisplay: MessageDisplay
        get() = (activity as HomeContract).messageDisplay

    /**
     * Read on each access, so the host activity must be attached and implement HomeContract,
     * otherwise the cast throws.
     */
    val router: RouterInterface
        get() = (activity as HomeContract).router

    override val errorDisplay: MessageErrorDisplay
        get() = (activity as HomeContract).errorDisplay


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when (event) {
            EventBusMessageEvent.GOT_NETWORK -> refresh()
            EventBusMessageEvent.NEW_NOTIFICATION -> onNewNotification()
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

    override fun openActivityFromIntent(intent: Intent) {
        // Passes lastTouchX and lastTouchY as the reveal origin for the opened activity.
        router.openActivityFromIntent(intent, revelationCoordinates = RevelationCoordinates(lastTouchX, lastTouchY))
    }
}
