package com.dorvivia.overview.notifications.detail

import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.api.customRuleId
import com.dorvivia.overview.notifications.api.id
import com.dorvivia.overview.notifications.api.notificationsExtras
import com.dorvivia.overview.notifications.custom.rules.recycler.CustomNotificationAdapterItem
import com.dorvivia.overview.notifications.custom.rules.recycler.RulesCallback
import com.dorvivia.overview.notifications.inbox.SupportAction
import com.dorvivia.overview.notifications.inbox.getPrimaryAction
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.model.getImageResId
import com.dorvivia.overview.notifications.model.titleColorResId
import timber.log.Timber

/**
 * Fills the detail screen from the payload and the inbox item, marks the item read on the server
 * and sends feedback. Opened from a push there is no inbox item, so it is fetched by the payload's
 * tag, which is the item's id.
 */
class DetailController(contract: DetailContract) : DetailContract by contract, RulesCallback {

    private val api: NotificationsApi by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)

    /**
     * The item as last shown; null until one is passed in or fetched.
     */
    private var item: InboxItem? = null

    private val itemId: String?
        get() = (item?.id ?: inboxPayload.id)?.toString()

    fun init() {
        detailDisplay.onFeedbackSendButton = { sendComment(it) }
        detailDisplay.onMarkAsUnreadButton = { markAsUnread() }
        detailDisplay.setContactUsCallback { openActivityFromAction(SupportAction) }
        detailDisplay.textFeedbackVisible = false
        item = inboxItem
        showPayload(item?.payload ?: inboxPayload)
        item?.let { showItem(it) }
        markAsRead()
    }

    /**
     * Reloads the item and its custom rule from the server and shows them again.
     */
    fun refresh() {
        showCustomRule()
        val id = itemId ?: return
        launch {
            try {
                detailDisplay.loading = true
                val fresh = api.getInboxItem(id)
                item = fresh
                showPayload(fresh.payload)
                showItem(fresh)
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    private fun showPayload(payload: NotificationPayload) {
        detailDisplay.setTitle(payload.title, payload.titleColorResId)
        detailDisplay.body = payload.body
        detailDisplay.setMainImage(payload.getImageResId())
        detailDisplay.setExtras(payload.notificationsExtras)
        payload.getPrimaryAction()?.let { action ->
            detailDisplay.setAction(action.actionNameStringRes) { openActivityFromAction(action) }
        }
    }

    private fun showItem(item: InboxItem) {
        detailDisplay.setTime(item.created)
        detailDisplay.markAsUnreadButtonVisibile = item.read != null
        // A score of 5 marks the item as useful and 1 as not useful, as in the inbox list
        val wasUseful = when (item.feedback?.score) {
            5 -> true
            1 -> false
            else -> null
        }
        detailDisplay.setFeedback(wasUseful) { sendScore(it) }
    }

    /**
     * Opening the details reads the item; the inbox list only marks it read locally. Without an
     * inbox item the item is then fetched, since its time and feedback are not in the payload.
     */
    private fun markAsRead() {
        val id = itemId
        launch {
            try {
                detailDisplay.loading = true
                if (id != null) api.markAsRead(id)
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                detailDisplay.loading = false
            }
            refresh()
        }
    }

    private fun markAsUnread() {
        val id = itemId ?: return
        launch {
            try {
                detailDisplay.loading = true
                api.markAsUnread(id)
                item = item?.copy(read = null)
                detailDisplay.markAsUnreadButtonVisibile = false
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    /**
     * After a score the comment form opens, as the inbox asks for more feedback after a rating.
     */
    private fun sendScore(useful: Boolean) {
        val id = itemId ?: return
        launch {
            try {
                detailDisplay.loading = true
                val score = if (useful) 5 else 1
                api.feedback(id, rating = score)
                item = item?.let { it.copy(feedback = it.feedback?.copy(score = score)) }
                detailDisplay.textFeedbackVisible = true
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    private fun sendComment(comment: String) {
        val id = itemId ?: return
        launch {
            try {
                detailDisplay.loading = true
                api.feedback(id, comment = comment)
                detailDisplay.textFeedbackVisible = false
                detailDisplay.thankForFeedback()
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    /**
     * Shows the custom rule that raised this notification; other notifications have none.
     */
    private fun showCustomRule() {
        val ruleId = inboxPayload.customRuleId
        if (ruleId == null) {
            detailDisplay.hideCustomNotification()
            return
        }
        launch {
            try {
                detailDisplay.loading = true
                showCustomRule(api.getCustomNotification(ruleId))
            } catch (e: Exception) {
                detailDisplay.hideCustomNotification()
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    private fun showCustomRule(customNotification: CustomNotification, pendingToggleRequest: Boolean = false) {
        detailDisplay.setCustomNotificationRule(CustomNotificationAdapterItem(customNotification, pendingToggleRequest), this)
    }

    override fun create() {
        openRuleEditActivity()
    }

    override fun edit(customNotification: CustomNotification) {
        openRuleEditActivity(customNotification)
    }

    override fun delete(customNotification: CustomNotification) {
        launch {
            try {
                detailDisplay.loading = true
                api.deleteCustomNotification(customNotification.id)
                detailDisplay.hideCustomNotification()
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }

    /**
     * The switch stays disabled while the request runs; a failure shows the rule as it was.
     */
    override fun toggleState(customNotification: CustomNotification) {
        launch {
            try {
                detailDisplay.loading = true
                showCustomRule(customNotification, pendingToggleRequest = true)
                val updated = when (customNotification.state) {
                    CustomNotification.State.ACTIVE -> api.pauseCustomNotification(customNotification.id)
                    CustomNotification.State.PAUSED -> api.resumeCustomNotification(customNotification.id)
                }
                showCustomRule(updated)
            } catch (e: Exception) {
                showCustomRule(customNotification)
                errorDisplay.handleError(e)
            } finally {
                detailDisplay.loading = false
            }
        }
    }
}
