/*
 * Wraps a fragment's inflated view and exposes the notification detail screen's widgets as
 * properties and setters. Each access looks the widget up through fragment.view!! at call time, so
 * any call made while the fragment has no view throws. Call init once the view exists: it wires
 * touch tracking, the feedback send button and the mark-as-unread button. Those listeners read
 * onFeedbackSendButton and onMarkAsUnreadButton when clicked, so the callbacks can be reassigned
 * after init. Other setters install their callbacks directly on the widgets.
 */
package com.dorvivia.overview.notifications.detail

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.rules.recycler.CustomNotificationAdapterItem
import com.dorvivia.overview.notifications.custom.rules.recycler.RuleVH
import com.dorvivia.overview.notifications.custom.rules.recycler.RulesCallback
import com.dorvivia.overview.notifications.inbox.recycler.InboxItemVH
import com.dorvivia.overview.sharedUi.helpers.collapse
import com.dorvivia.overview.sharedUi.helpers.expand
import com.dorvivia.overview.sharedUi.reportColumns.views.SingleLineReportColumnView
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

import org.threeten.bp.Instant

class DetailDisplay(val fragment: Fragment) {

    /**
     * Updated from the touch-logging layout once init has run; both stay 0 until the first
     * reported touch.
     */
    var lastTouchX = 0
    var lastTouchY = 0
    var onFeedbackSendButton: (String) -> Unit = {}
    var onMarkAsUnreadButton: () -> Unit = {}

    /**
     * Resolved again on every access; requireContext throws if the fragment is detached, and as?
     * yields null instead of throwing when the service is not an InputMethodManager.
     */
    private val inputMethodManager get() = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /**
     * Builds one read-only row: a title from a string resource and a plain value. The drag handle
     * and visibility toggle are hidden and the background is transparent.
     */
    private fun getRowView(@StringRes titleRes: Int, valueString: String): View = SingleLineReportColumnView(fragment.requireContext())
        .apply {
            this.title.setText(titleRes)
            this.value.text = valueString
            this.dragImage.visibility = View.GONE
            this.visibilityToggle.visibility = View.GONE
            setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        }

    var body: String
        get() = fragment.view!!.findViewById<TextView>(R.id.body).text.toString()
        set(value) {
            fragment.view!!.findViewById<TextView>(R.id.body).text = value
        }

    var loading: Boolean
        get() = fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE
        set(value) {
            // Hiding uses INVISIBLE, so the loader keeps its layout space. The unread button below
            // uses GONE and gives its space up.
            fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    var markAsUnreadButtonVisibile: Boolean
        get() = fragment.view!!.findViewById<TextView>(R.id.unreadButton).visibility == View.VISIBLE
        set(value) {
            fragment.view!!.findViewById<TextView>(R.id.unreadButton).visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The setter hands off to the expand and collapse helpers with empty completion blocks, while
     * the getter reports whatever visibility the form has at the moment it is read.
     */
    var textFeedbackVisible: Boolean
        get() = fragment.view!!.findViewById<FrameLayout>(R.id.feedbackForm).visibility == View.VISIBLE
        set(visible) {
            if (visible) {
                fragment.view!!.findViewById<FrameLayout>(R.id.feedbackForm).expand {}
            } else {
                fragment.view!!.findViewById<FrameLayout>(R.id.feedbackForm).collapse {}
            }
        }

    fun hideCustomNotification() {
        fragment.view!!.findViewById<FrameLayout>(R.id.customRuleFrame).visibility = View.GONE
    }

    fun hideKeyboard() {
        // Only a focused view provides the window token needed to hide the keyboard, so nothing
        // happens when the activity has no focus.
        val view = fragment.requireActivity().currentFocus
        if (view != null) {
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun init() {
        fragment.view!!.findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).onNewTouchCoordinates = { x, y ->
            lastTouchX = x
            lastTouchY = y
        }

        fragment.view!!.findViewById<ImageButton>(R.id.feedbackSendButton).setOnClickListener {
            onFeedbackSendButton(fragment.view!!.findViewById<EditText>(R.id.feedbackEditText).text.toString())
        }

        fragment.view!!.findViewById<TextView>(R.id.unreadButton).setOnClickListener {
            onMarkAsUnreadButton()
        }
    }

    fun setAction(
        @StringRes titleId: Int,
        callback: () -> Unit
    ) {
        // Each call replaces the previous title and click listener. Nothing in this class hides
        // the button again.
        fragment.view!!.findViewById<TextView>(R.id.actionButton).visibility = View.VISIBLE
        fragment.view!!.findViewById<TextView>(R.id.actionButton).setText(titleId)
        fragment.view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
            callback()
        }
    }

    fun setContactUsCallback(onClick: () -> Unit) {
        fragment.view!!.findViewById<TextView>(R.id.contact_us_button).setOnClickListener {
            onClick()
        }
    }

    fun setCustomNotificationRule(
        rule: CustomNotificationAdapterItem,
        callback: RulesCallback
    ) {

        fragment.view!!.findViewById<FrameLayout>(R.id.customRuleFrame).visibility = View.VISIBLE

        // The frame is passed to RuleVH.create as the parent. The frame is then cleared and the
        // new holder's view added, so repeated calls leave exactly one rule view.
        RuleVH.create(fragment.view!!.findViewById<FrameLayout>(R.id.customRuleFrame))
            .apply { bind(rule, callback) }
            .also {
                fragment.view!!.findViewById<FrameLayout>(R.id.customRuleFrame).removeAllViews()
                fragment.view!!.findViewById<FrameLayout>(R.id.customRuleFrame).addView(it.view)
            }
    }

    /**
     * Map keys are string resource ids used as row titles. Entries with empty values are skipped,
     * so {titleA: "5", titleB: ""} yields one row. The layout is made visible even when every
     * value is empty.
     */
    fun setExtras(extras: Map<Int, String>) {
        fragment.view!!.findViewById<LinearLayout>(R.id.extrasLayout).visibility = View.VISIBLE
        fragment.view!!.findViewById<LinearLayout>(R.id.extrasLayout).removeAllViews()
        extras.entries
            .filterNot { it.value.isEmpty() }
            .forEach { entry ->
                fragment.view!!.findViewById<LinearLayout>(R.id.extrasLayout).addView(getRowView(entry.key, entry.value))
            }
    }

    fun setFeedback(wasFeedbackUseful: Boolean?, callback: (Boolean) -> Unit) {
        // A null value leaves both radios untouched. true checks and selects Useful and clears
        // NotUseful; false does the opposite.
        wasFeedbackUseful?.let {
            fragment.view!!.findViewById<RadioButton>(R.id.radioUseful).isChecked = it
            fragment.view!!.findViewById<RadioButton>(R.id.radioNotUseful).isChecked = !it
            fragment.view!!.findViewById<RadioButton>(R.id.radioUseful).isSelected = it
            fragment.view!!.findViewById<RadioButton>(R.id.radioNotUseful).isSelected = !it
        }

        // The callback fires only when the clicked radio ends up checked. The other radio is then
        // unchecked by hand, so these listeners keep the pair exclusive. isSelected is not updated
        // on click, only from the initial value.
        fragment.view!!.findViewById<RadioButton>(R.id.radioUseful).setOnClickListener { view ->
            if ((view as RadioButton).isChecked) {
                callback(true)
                fragment.view!!.findViewById<RadioButton>(R.id.radioNotUseful).isChecked = false
            }
        }

        fragment.view!!.findViewById<RadioButton>(R.id.radioNotUseful).setOnClickListener { view ->
            if ((view as RadioButton).isChecked) {
                callback(false)
                fragment.view!!.findViewById<RadioButton>(R.id.radioUseful).isChecked = false
            }
        }
    }

    fun setMainImage(
        @DrawableRes resId: Int
    ) {
        fragment.view!!.findViewById<ImageView>(R.id.image).setImageResource(resId)
    }

    fun setTime(created: Instant) {
        // Formatting is delegated to InboxItemVH.formatDate with the fragment's context.
        fragment.view!!.findViewById<TextView>(R.id.timeLabel).text = InboxItemVH.formatDate(fragment.requireContext(), created)
    }

    fun setTitle(title: String, @ColorRes titleColorId: Int) {
        fragment.view!!.findViewById<TextView>(R.id.title).text = title
        // titleColorId is a color resource, resolved to an actual color through ContextCompat
        // against the fragment's context.
        fragment.view!!.findViewById<TextView>(R.id.title)
            .setTextColor(ContextCompat.getColor(fragment.requireContext(), titleColorId))
    }

    fun thankForFeedback() {
        // The keyboard is hidden before the toast is shown.
        hideKeyboard()
        Toast.makeText(fragment.requireContext(), R.string.feedback_thank_you, Toast.LENGTH_SHORT).show()
    }
}
