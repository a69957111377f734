/*
 * Hosts the notification settings screen, connecting lifecycle, event bus and navigation to a
 * controller and a display. The controller gets this fragment as its contract, and the display
 * gets the fragment plus the controller as its callback; both are built lazily. onViewCreated
 * initialises the display, onResume initialises and refreshes the controller and subscribes to the
 * default EventBus, and onPause unsubscribes. So refresh events are handled only while the
 * fragment is resumed. The error display and job holder come from the host activity by cast.
 */
package com.dorvivia.overview.notifications.settings

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.rules.CustomRulesFragment
import com.dorvivia.overview.notifications.service.Navigator
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationsSettingsFragment : Fragment(), ApplicationInjected, NotificationsSettingsContract {

    /**
     * Resolved through the Needle locator on first access and cached afterwards.
     */
    private val navigator: Navigator by NeedleLocator.LazyCachedValue(this, Navigator::class.java)

    /**
     * Cast on each access, so a host activity that is not a MessageErrorDisplay makes this cast
     * fail.
     */
    override val errorDisplay: ErrorDisplay
        get() = activity as MessageErrorDisplay

    override val jobHolder: JobHolder
        get() = activity as JobHolder

    /**
     * Touching display first also builds the controller, because the display takes it as its
     * callback.
     */
    private val controller by lazy { NotificationsSettingsController(this) }

    override val display by lazy { NotificationsSettingsDisplay(this, controller) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notifications_settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here, after the view exists, since the display looks up views through the
        // fragment's view.
        display.init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once per view, so it repeats whenever the fragment returns to
        // the foreground.
        controller.init()
        controller.refresh()
        // Paired with unregister in onPause so registrations stay balanced, since EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread. REFRESH and GOT_NETWORK trigger the same refresh, and any
     * other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when (event) {
            EventBusMessageEvent.REFRESH -> controller.refresh()
            EventBusMessageEvent.GOT_NETWORK -> controller.refresh()
            else -> Unit
        }
    }

    override fun openCustomRulesFragment() {
        val intent = Intent()
        // The touch coordinates recorded by the logging layout are put into this intent, which the
        // navigator then receives as extras.
        intent.addRevelationCoordinates(view!!.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).revelationCoordinates)
        // Builds an intent that opens CustomRulesFragment inside an activity titled
        // custom_notifications, started from the host activity.
        val opensActivityIntent = navigator.openFragmentInActivityIntent(
                context = requireContext(),
                clazz = CustomRulesFragment::class.java,
                extras = intent,
                titleRes = R.string.custom_notifications)
        requireActivity().startActivity(opensActivityIntent)
    }
}
