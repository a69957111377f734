/*
 * Backs one row of the notification inbox list: create inflates the row layout and sets its
 * margins, and bind fills it from an InboxItem. The row shows the title, body and a relative
 * timestamp, and it sets up the feedback radios, an optional action button and a read-state tint.
 * Each time bind runs it replaces every click listener, so a recycled row acts on its current item
 * and reports clicks to the supplied InboxItemCallback.
 */
package com.dorvivia.overview.notifications.inbox.recycler

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RadioButton
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.inbox.getPrimaryAction
import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.helpers.cachedPixels
import kotlinx.android.synthetic.main.inbox_item.view.*
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit

class InboxItemVH(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {

        /**
         * The minute, hour and day thresholds pick which branch of formatDate applies; they are
         * built on first use and shared by all rows.
         */
        private val minute by lazy { Duration.of(1, ChronoUnit.MINUTES) }
        private val hour by lazy { Duration.of(1, ChronoUnit.HOURS) }
        private val day by lazy { Duration.of(1, ChronoUnit.DAYS) }
        private val timeShort by lazy { DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT) }
        private val dateShort by lazy { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM) }

        fun create(parent: ViewGroup): InboxItemVH {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.inbox_item, parent, false)
            val margins = (RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT) as ViewGroup.MarginLayoutParams).apply {
               val padding = cachedPixels(view.context, R.dimen.default_app_padding)
               // The vertical margin is a quarter of the horizontal one, so a padding of 16 px
               // gives 4 px above and below.
               val verticalPadding = padding / 4
                setMargins(padding, verticalPadding, padding, verticalPadding)
            }
            view.layoutParams = margins

            view.isClickable = true
            return InboxItemVH(view)
        }

        fun formatDate(context: Context, created: Instant): String {
            // The abs lets a creation time slightly in the future be judged by distance alone
            // instead of failing every threshold.
            val diff = Duration.between(Instant.now(), created).abs()

            return when {
                diff < minute -> context.getString(R.string.just_now)
                // toMinutes truncates, so 5 min 40 s shows as 5 minutes ago.
                diff < hour -> context.getString(R.string.minutes_ago, diff.toMinutes())
                // Between one hour and one day only the local clock time is shown; for example, 90
                // minutes ago shows a short time and not a date.
                diff < day -> timeShort.format(LocalDateTime.ofInstant(created, ZoneId.systemDefault()))
                else -> dateShort.format(LocalDateTime.ofInstant(created, ZoneId.systemDefault()).toLocalDate())
            }
        }

    }

    private fun setReadState (inboxItem : InboxItem){
        // A null read value means unread; the selected flags are set only on unread rows.
        val isRead = inboxItem.read != null

        view.imageView.isSelected = !isRead
        view.title.isSelected = !isRead
        view.description.isSelected = !isRead

        val lineColor = if (isRead) R.color.icon_gray else R.color.colorAccent
        val line = ResCache.cachedColor(lineColor, view.context)
        // SRC_IN replaces the bar drawable's color with gray for read rows and the accent color
        // for unread ones.
        view.profitBar.background.setColorFilter(line, PorterDuff.Mode.SRC_IN)
    }

    private fun setupActionButton(inboxItem: InboxItem, callback: InboxItemCallback) {
        val primaryAction = inboxItem.payload.getPrimaryAction()
        if (primaryAction != null) {
            view.actionButton.visibility = View.VISIBLE
            view.actionButton.setText(primaryAction.actionNameStringRes)
            view.actionButton.setOnClickListener {
                callback.onActionClick(inboxItem, primaryAction)
            }
        } else {
            // INVISIBLE keeps the button's space, so rows with and without an action keep the same
            // layout.
            view.actionButton.visibility = View.INVISIBLE
        }
    }

    private fun setupFeedbackButtons(inboxItem: InboxItem, callback: InboxItemCallback) {
        // A score of 5 marks the item as useful, 1 as not useful
        view.radioUseful.isChecked = inboxItem.feedback?.score == 5
        // A null feedback or any score other than 5 or 1 leaves both radios unchecked.
        view.radioNotUseful.isChecked = inboxItem.feedback?.score == 1
        view.radioUseful.isSelected = inboxItem.feedback?.score == 5
        view.radioNotUseful.isSelected = inboxItem.feedback?.score == 1
        view.radioUseful.setOnClickListener {
            val radio = (it as RadioButton)
            // The callback fires only when the click leaves this radio checked, and the other
            // radio is cleared here by hand.
            if (radio.isChecked) {
                callback.feedbackUsefull(inboxItem)
                view.radioNotUseful.isChecked = false
            }
        }
        view.radioNotUseful.setOnClickListener {
            val radio = (it as RadioButton)
            if (radio.isChecked) {
                callback.feedbackNotUsefull(inboxItem)
                view.radioUseful.isChecked = false
            }
        }
    }

    fun bind(inboxItem: InboxItem, callback: InboxItemCallback) {
        // Tapping anywhere on the row reports the item itself, separately from the action and
        // feedback buttons.
        view.setOnClickListener { callback.onClick(inboxItem) }
        view.title.text = inboxItem.payload.title
        view.description.text = inboxItem.payload.body
        view.timeLabel.text = formatDate(view.context, inboxItem.created)

        setupFeedbackButtons(inboxItem, callback)
        setupActionButton(inboxItem, callback)
        setReadState(inboxItem)
    }

}
