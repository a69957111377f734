/*
 * Base fragment for the notifications inbox, which builds an InboxController and an InboxDisplay
 * around itself and exposes navigation, the view model and lifecycle to them through
 * InboxContract. onCreate creates the tooltip manager and job, and onDestroy tears them down. The
 * inbox is marked as seen only once the fragment is visible and both of those exist, so each
 * visibility or lifecycle change re-checks that condition. Touch positions from the layout are
 * attached to the custom-rules Intent. Subclasses choose how a resulting Intent is launched.
 */
package com.dorvivia.overview.notifications.inbox

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.spyhunter99.supertooltips.ToolTipManager
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.rules.CustomRulesFragment
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.fragmentClass
import com.dorvivia.overview.notifications.service.Navigator
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout
import com.dorvivia.overview.sharedUi.tooltips.FragmentTooltipController

import kotlinx.coroutines.Job

abstract class InboxFragment : Fragment(), InboxContract, ApplicationInjected {
    override lateinit var job: Job
    private lateinit var tooltipManager: ToolTipManager
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    val navigator: Navigator by NeedleLocator.LazyCachedValue(this, Navigator::class.java)
    private val controller = InboxController(this)
    override val inboxDisplay = InboxDisplay(this, controller, this)
    /**
     * Lazy because tooltipManager is only assigned in onCreate, so reading this earlier would fail
     * on the uninitialized lateinit property.
     */
    override val tooltipController: FragmentTooltipController by lazy {
        FragmentTooltipController(tooltipManager, requireContext())
    }
    var lastTouchX: Int = 0
    var lastTouchY: Int = 0

    private fun markAsSeenIfFragmentVisible() {
        // setUserVisibleHint can arrive before onCreate, so the lateinit checks keep markAsSeen
        // from running before the fragment is set up.
        if (userVisibleHint && ::job.isInitialized && ::tooltipManager.isInitialized) {
            controller.markAsSeen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tooltipManager = ToolTipManager(requireActivity())
        job = Job()
        // Catches the case where the fragment was already marked visible before it was created.
        markAsSeenIfFragmentVisible()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.inbox_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.init()
        view.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).apply {
            onNewTouchCoordinates = { x, y ->
                lastTouchX = x
                lastTouchY = y
            }
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener {
                stats.reportEvent("nav_c_refresh")
                refresh()
                // The spinner is cleared right after the refresh is started, without waiting for
                // the load to finish.
                isRefreshing = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        tooltipManager.onDestroy()
        job.cancel()
    }

    override val lifecycleOwner get() = viewLifecycleOwner

    /**
     * Each read goes through ViewModelProviders, which returns the same instance for this
     * fragment.
     */
    override val inboxViewModel: InboxViewModel
        get() = ViewModelProviders.of(this).get(InboxViewModel::class.java)

    override fun openCustomRulesFragment() {
        val intent = Intent()
        // view!! throws if this runs while the fragment has no view.
        intent.addRevelationCoordinates(view!!.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).revelationCoordinates)
        val navigateIntent = navigator.openFragmentInActivityIntent(requireContext(), CustomRulesFragment::class.java, intent, R.string.custom_notifications)
        requireActivity().startActivity(navigateIntent)
    }

    override fun openInboxItemDetails(item: InboxItem) {
        val detailsClass = item.payload.category.fragmentClass()
        val intent = navigator.openNotificationDetailsIntent(requireContext(), detailsClass, item.payload, item)
        openActivityFromIntent(intent)
    }

    override fun performInboxItemAction(inboxItemAction: InboxItemAction) {
        openActivityFromIntent(inboxItemAction.getIntent(requireActivity(), navigator))
    }

    abstract fun openActivityFromIntent(intent: Intent)

    fun onNewNotification() {
        controller.refresh()
        markAsSeenIfFragmentVisible()
    }

    fun refresh() {
        controller.refresh()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        markAsSeenIfFragmentVisible()
        // Guarded because reading tooltipController before onCreate would build it without a
        // tooltipManager.
        if (::tooltipManager.isInitialized) {
            tooltipController.fragmentVisible = isVisibleToUser
        }
    }

    override fun onResume() {
        super.onResume()
        markAsSeenIfFragmentVisible()
        // No guard is needed here, since onResume always follows onCreate.
        tooltipController.fragmentVisible = userVisibleHint
    }
}
