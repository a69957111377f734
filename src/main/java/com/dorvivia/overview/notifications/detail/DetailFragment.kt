/*
 * Shows the details of one inbox notification, reading the item and its payload as JSON string
 * extras from the hosting activity's intent on every access. The fragment serves as the
 * DetailContract for DetailDisplay and DetailController, and initializes both in onViewCreated
 * after starting a fresh Job. While it is resumed, EventBus network and refresh events make the
 * controller refresh. Actions and rule editing start other activities, and each launch attaches
 * touch coordinates to its intent.
 */
package com.dorvivia.overview.notifications.detail

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.form.RuleEditActivity
import com.dorvivia.overview.notifications.custom.form.RuleEditActivityParams
import com.dorvivia.overview.notifications.inbox.InboxItemAction
import com.dorvivia.overview.notifications.inbox.getIntent
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.service.Navigator
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DetailFragment : Fragment(), DetailContract{

    override val detailDisplay: DetailDisplay = DetailDisplay(this)
    /**
     * Replaced in onViewCreated and cancelled in onDestroyView, so each view lifetime gets its own
     * Job; a cancelled Job cannot be reused.
     */
    override var job: Job = Job()
    override val inboxItem: InboxItem?
        get(){
            // An absent or empty "inboxItem" extra yields null; otherwise the JSON is parsed anew
            // on every read.
            val inboxItemString = requireActivity().intent.getStringExtra("inboxItem")?.takeIf { it.isNotEmpty() }
            inboxItemString ?.let {
                return gson.fromJson<InboxItem>(inboxItemString, InboxItem::class.java)
            }
            return null
        }

    override val inboxPayload: NotificationPayload
            get(){
                // Parsed from the "payload" extra on every access, with nothing cached.
                val payloadJson = requireActivity().intent.getStringExtra("payload")
                return gson.fromJson<NotificationPayload>(payloadJson, NotificationPayload::class.java)
            }
    override val errorDisplay: ErrorDisplay
            get() = requireActivity() as ErrorDisplay
    /**
     * Resolved through NeedleLocator only on first use.
     */
    private val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)
    private val navigator: Navigator by NeedleLocator.LazyCachedValue(this, Navigator::class.java)
    /**
     * Built with this fragment at construction, but its init runs only once the view exists.
     */
    val controller: DetailController = DetailController(this)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.detail_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job.cancel()
    }

    /**
     * Delivered on the main thread and only between onResume and onPause; GOT_NETWORK and REFRESH
     * both reload, and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when (event) {
            EventBusMessageEvent.GOT_NETWORK -> controller.refresh()
            EventBusMessageEvent.REFRESH -> controller.refresh()
            else -> Unit
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, keeping registration balanced, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new Job comes before init so that work started by the controller is not tied to the
        // Job cancelled with the previous view.
        job = Job()
        detailDisplay.init()
        controller.init()
    }

    override fun openActivityFromAction(action: InboxItemAction) {
        action.getIntent(requireActivity(), navigator).let {
            // Sends the last touch position recorded by detailDisplay along in the intent.
            val coordinates = RevelationCoordinates(detailDisplay.lastTouchX, detailDisplay.lastTouchY)
            it.addRevelationCoordinates(coordinates)
            requireActivity().startActivity(it)
        }
    }

    override fun openRuleEditActivity(customNotification: CustomNotification?) {
        // The notification, which may be null, is serialized into the "activityParams" extra;
        // view!! requires that the fragment's view exists.
        val intent = Intent(context, RuleEditActivity::class.java).apply {
            gson.toJson(RuleEditActivityParams(customNotification)).let {
                putExtra("activityParams", it)
            }
            addRevelationCoordinates(view!!.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).revelationCoordinates)
        }
        startActivity(intent)
        // Zero resources disable the default activity transition animation.
        requireActivity().overridePendingTransition(0, 0)
    }

}
