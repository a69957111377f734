/*
 * Hosts the list of custom notification rules and implements the contract that
 * CustomRulesController drives. Once the view exists, the fragment creates a fresh Job and
 * initialises the controller. It cancels that job when the view is destroyed. It refreshes on
 * every resume, and also on network or refresh events posted to the EventBus while it is resumed.
 * The entity that scopes the list travels in the hosting activity's intent extras; the companion
 * helpers write those extras and the entity getter reads them back on each access.
 */
package com.dorvivia.overview.notifications.custom.rules

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.form.RuleEditActivity
import com.dorvivia.overview.notifications.custom.form.RuleEditActivityParams
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.ToolbarContract
import java.util.UUID
import kotlinx.android.synthetic.main.custom_rules_fragment.*
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomRulesFragment : Fragment(), CustomRulesContract, ApplicationInjected {

    override lateinit var job: Job
    /**
     * Each access looks the view model up again; the provider returns the same instance for this
     * fragment's lifetime, so the items survive view recreation.
     */
    override val viewModel: CustomRulesViewModel
        get() = ViewModelProviders.of(this).get(CustomRulesViewModel::class.java)
    private val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)
    override var state: CustomRulesState = CustomRulesState()
    override val display = CustomRulesDisplay(this)
    internal val controller = CustomRulesController(this)
    /**
     * Uses the view's lifecycle rather than the fragment's, so anything observing through it stops
     * when the view is destroyed.
     */
    override val lifecycleOwner: LifecycleOwner get() = viewLifecycleOwner
    /**
     * Recomputed from the activity intent on every access, and null unless all three entity extras
     * are present.
     */
    override val entity: Entity?
        get() = requireActivity().intent.readEntityFromIntent()
    override val errorDisplay: ErrorDisplay
        get() = requireActivity() as ErrorDisplay

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.custom_rules_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops coroutines under this job so they cannot touch views that no longer
        // exist.
        job.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusMessageEvent) {
        when (event) {
            EventBusMessageEvent.GOT_NETWORK, EventBusMessageEvent.REFRESH -> {
                controller.refresh()
            }
            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so events are delivered only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        controller.refresh()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new job is needed for each view, because the previous one was cancelled in
        // onDestroyView and a cancelled job cannot start new children.
        job = Job()
        controller.init()
    }

    /**
     * Passes actual and limit, for example 3 and 10, into the custom_notifications_with_limit
     * string for the toolbar title; nothing happens when the activity is not a ToolbarContract.
     */
    override fun updateLimits(actual: Int, limit: Int) {
        (activity as? ToolbarContract)?.updateTitle(getString(R.string.custom_notifications_with_limit, actual, limit))
    }

    override fun openRuleEditActivity(customNotification: CustomNotification?, originEntity: Entity?) {
        val intent = Intent(context, RuleEditActivity::class.java)
        // The notification and the origin entity may each be null; both are serialised together as
        // JSON under activityParams.
        intent.putExtra("activityParams", gson.toJson(RuleEditActivityParams(customNotification, originEntity)))
        intent.addRevelationCoordinates(touchLoggingLayout.revelationCoordinates)
        startActivity(intent)
        // Passing 0 for both animations turns off the default activity transition.
        requireActivity().overridePendingTransition(0, 0)
    }

    companion object {

        /**
         * Uses the same keys that readEntityFromIntent reads, so an intent built here yields an
         * entity with the same id, name and type.
         */
        private fun Intent.addEntityExtras(entity: Entity): Intent {
            putExtra("entityId", entity.id)
            putExtra("entityName", entity.name)
            putExtra("entityGrouping", entity.entityType)
            return this
        }

        private fun Intent.readEntityFromIntent(): Entity? {
            // Each extra is cast safely, so a missing or wrongly typed extra gives null, and any
            // null makes the whole result null.
            val grouping = getSerializableExtra("entityGrouping") as? EntityType
            val id = getSerializableExtra("entityId") as? UUID
            val name = getSerializableExtra("entityName") as? String
            return if (grouping != null && id != null && name != null) {
                Entity(id, name, grouping)
            } else {
                null
            }
        }

        fun addCampaignExtras(intent: Intent, campaignId: UUID, campaignName: String): Intent =
            intent.addEntityExtras(Entity(campaignId, campaignName, EntityType.CAMPAIGN))

        fun addOfferExtras(intent: Intent, offerId: UUID, offerName: String): Intent =
            intent.addEntityExtras(Entity(offerId, offerName, EntityType.OFFER))

    }
}
