/*
 * Shows the reports screen and passes its lifecycle to a ReportsController built around this
 * fragment. Through ReportsContract the fragment gives that controller its state, display, error
 * display, router and activity. The controller is initialised once the activity exists. It is
 * resumed on every onResume and on each RELOAD_CONTENT bus event, and paused in onPause. The
 * EventBus subscription lasts only from onResume to onPause, so events posted while paused are not
 * received here.
 */
package com.dorvivia.overview.activities.home.reports

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.activities.home.HomeContract
import com.dorvivia.overview.baseComponents.BaseFragmentWithState
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReportsFragment : BaseFragmentWithState<ReportsFragmentState>(), ApplicationInjected, ReportsContract {

    override var state = ReportsFragmentState()
    private val controller = ReportsController(this)
    override val display = ReportsDisplay(this)
    /**
     * Read on each access and needs the host activity to implement HomeContract, otherwise the
     * cast throws; the same holds for router.
     */
    override val errorDisplay: MessageErrorDisplay get() = (activity as HomeContract).errorDisplay
    override val fragmentActivity: FragmentActivity get() = requireActivity()
    override val router: RouterInterface get() = (activity as HomeContract).router

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_report, container, false)
    }

    /**
     * Runs once the host activity exists, so the activity-backed getters above resolve from here
     * on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controller.init()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when(event) {
            // A reload goes through the same resume path as returning to the screen.
            EventBusMessageEvent.RELOAD_CONTENT -> controller.resume()
            else -> {}
        }
    }

    override fun onPause() {
        super.onPause()
        controller.pause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        controller.resume()
        // Registering here and unregistering in onPause keeps the two calls paired, because
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
    }
}
