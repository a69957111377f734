/*
 * Drives the notifications inbox screen by answering item callbacks with stats events, view model
 * updates and notifications API calls. Display, view model, error, tooltip and navigation members
 * come from the InboxContract passed in. init must run first: it hands the scroll controller to
 * the display, points its paging lambdas at the view model, observes the items LiveData and asks
 * for the first batch. Most API calls run inside blocks passed to launch, and their exceptions are
 * either logged or sent to the error display.
 */
package com.dorvivia.overview.notifications.inbox

import android.arch.lifecycle.Observer
import android.view.View
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.customNotificationsEnabled
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.api.categoryName
import com.dorvivia.overview.notifications.inbox.recycler.InboxItemCallback
import com.dorvivia.overview.notifications.model.Feedback
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollController
import com.dorvivia.overview.sharedUi.reusable.EndlessScrollControllerImpl
import org.threeten.bp.Instant
import timber.log.Timber

/**
 * Kotlin delegation routes every InboxContract member not overridden here to contract, so
 * inboxDisplay, inboxViewModel and launch are the contract's.
 */
class InboxController(contract: InboxContract) : InboxContract
by contract, InboxItemCallback, ApplicationInjected {

    // Each service is looked up from the locator on first access and then cached.
    private val api by NeedleLocator.LazyCachedValue<NotificationsApi>(this, NotificationsApi::class.java)
    private val stats by NeedleLocator.LazyCachedValue<StatsReporter>(this, StatsReporter::class.java)
    private val toggles by NeedleLocator.LazyCachedValue<BusinessToggles>(this, BusinessToggles::class.java)

    // Its paging lambdas stay unset until init assigns them.
    private val endlessScrollController: EndlessScrollController = EndlessScrollControllerImpl()

    override fun customRules() {
        stats.reportEvent("ua_c_inboxItem_custom_rules")
        openCustomRulesFragment()
    }

    override fun dismissTooltip() = tooltipController.dismiss()

    // The rating is sent first, then a snackbar offers the user a written comment.
    override fun feedbackNotUsefull(item: InboxItem) {
        sendFeedback(item, useful = false)
        askForMoreFeedback(item)
    }

    override fun feedbackUsefull(item: InboxItem) {
        sendFeedback(item, useful = true)
        askForMoreFeedback(item)
    }
    fun init() {
        inboxDisplay.init(endlessScrollController)

        endlessScrollController.run {
            hasMore = { inboxViewModel.hasMore }
            loadMore = { inboxViewModel.nextBatch() }
            // Counts 0 while the LiveData has no value yet.
            realItemCount = { inboxViewModel.itemsLiveData.value?.size ?: 0 }
        }

        // Clears the spinner that firstBatch or refresh turned on.
        inboxViewModel.onError = {
            errorDisplay.handleError(it)
            inboxDisplay.setLoading(false)
        }
        inboxViewModel.itemsLiveData.observe(
            lifecycleOwner,
            Observer { items ->
                inboxDisplay.showData(items.orEmpty(), toggles.customNotificationsEnabled())
            }
        )
        inboxViewModel.firstBatch()
        inboxDisplay.setLoading(true)
    }

    override fun markAllAsRead() {
        stats.reportEvent("ua_c_inbox_markALlAsRead")
        launch {
            try {
                inboxDisplay.setLoading(true)
                // The local list is changed before the server call and is not reverted if that
                // call fails; the error is only logged.
                inboxViewModel.updateAllAsRead()
                api.markAllAsRead()
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                inboxDisplay.setLoading(false)
            }
        }
    }

    override fun markAsRead(item: InboxItem) {
        stats.reportEvent(
            "ua_c_inbox_markAsRead",
            "category" to item.payload.categoryName
        )

        launch {
            try {
                // An existing read time is kept; only an unread item (read == null) gets
                // Instant.now().
                inboxViewModel.updateItem(item.copy(read = item.read ?: Instant.now()))
                api.markAsRead(item.id.toString())
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    // Not an override, so the host calls it directly; failures are only logged.
    fun markAsSeen() {
        stats.reportEvent("a_notification_markAllAsSeen")
        launch {
            try {
                api.markAllAsSeen()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    override fun onActionClick(item: InboxItem, action: InboxItemAction) {
        stats.reportEvent(
            "ua_c_inboxItem_action",
            "category" to item.payload.categoryName
        )
        performInboxItemAction(action)
    }

    override fun onClick(item: InboxItem) {
        stats.reportEvent(
            "ua_c_inboxItem",
            "category" to item.payload.categoryName
        )

        // Marks the item read locally only; no markAsRead request is sent here.
        inboxViewModel.updateItem(item.copy(read = item.read ?: Instant.now()))
        openInboxItemDetails(item)
    }

    fun refresh() {
        inboxDisplay.setLoading(true)
        inboxViewModel.firstBatch()
    }

    override fun showCustomNotificationsTooltip(view: View) {
        tooltipController.showTooltip(
            view,
            "INBOX_CUSTOM_NOTIFICATION_BUTTON",
            R.string.tooltip_notifications_custom
        )
    }

    private fun askForMoreFeedback(item: InboxItem) {
        // The dialog opens only if the snackbar's callback runs, and the dialog's callback
        // supplies the comment text.
        inboxDisplay.showFeedbackSnackbar {
            inboxDisplay.showFeedbackDialog {
                sendFeedback(item, it)
                inboxDisplay.thankForFeedback()
            }
        }
    }

    // Sends a free-text comment; unlike the read calls, failures reach the error display.
    private fun sendFeedback(item: InboxItem, comment: String) {
        stats.reportEvent(
            "ua_c_inboxItem_feedback_t",
            "category" to item.payload.categoryName
        )

        launch {
            try {
                inboxDisplay.setLoading(true)
                api.feedback(item.id.toString(), comment = comment)
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                inboxDisplay.setLoading(false)
            }
        }
    }

    private fun sendFeedback(item: InboxItem, useful: Boolean) {
        stats.reportEvent(
            "ua_c_inboxItem_feedback_${if (useful) "5" else "1"}",
            "category" to item.payload.categoryName
        )

        launch {
            try {
                inboxDisplay.setLoading(true)
                // Useful items are scored 5, the others 1
                val score = if (useful) {
                    5
                } else {
                    1
                }
                api.feedback(item.id.toString(), rating = score)
                // Rating an item also marks it read on the server.
                api.markAsRead(item.id.toString())

                // An existing feedback keeps its comment and edit time and only changes score;
                // otherwise a new one is stamped now.
                val feedback = item.feedback?.copy(score = score)
                    ?: Feedback(edited = Instant.now(), score = score, comment = item.feedback?.comment)
                // Runs only after both API calls succeed, so a failed rating leaves the list
                // unchanged.
                inboxViewModel.updateItem(item.copy(read = item.read ?: Instant.now(), feedback = feedback))
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                inboxDisplay.setLoading(false)
            }
        }
    }
}
