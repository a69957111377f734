/*
 * Shows one custom notification rule: its title, an HTML summary of its entities, rules and time
 * range, and edit, delete and toggle controls that report to RulesCallback. bind fills the views
 * from a CustomNotificationAdapterItem. getContentDescription builds the summary, and the two size
 * checks choose between the single form and the list form.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.appGrouping
import com.dorvivia.overview.notifications.custom.nameResId
import com.dorvivia.overview.notifications.custom.transcript
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.RuleTimeRange
import com.dorvivia.overview.notifications.model.nameResId
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName

class RuleVH(val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(item: CustomNotificationAdapterItem, callback: RulesCallback) {
        val notification = item.notification
        view.findViewById<TextView>(R.id.title).text = notification.name
        view.findViewById<TextView>(R.id.ruleContent).text = Html.fromHtml(getContentDescription(notification))
        view.setOnClickListener { callback.edit(notification) }
        view.findViewById<LinearLayout>(R.id.edit).setOnClickListener { callback.edit(notification) }
        view.findViewById<LinearLayout>(R.id.delete).setOnClickListener { callback.delete(notification) }
        view.findViewById<SwitchCompat>(R.id.toggle).apply {
            // While a toggle request is pending the switch is disabled, so a second request cannot
            // be sent. It is enabled again when an item without the flag is bound.
            isEnabled = !item.pendingToggleRequest
            // The switch is checked only for ACTIVE, and the label set below shows the state's
            // name.
            isChecked = notification.state == CustomNotification.State.ACTIVE
            setOnClickListener { callback.toggleState(notification) }
        }.setText(item.notification.state.nameResId)

    }

    // Builds the HTML summary: entity, scored rules and the optional time range
    private fun getContentDescription(notification: CustomNotification): String {
        // With more than one entity the summary shows a bold count and the grouping's plural name;
        // three entities, for example, fill entities_with_number with 3. With one or zero entities
        // it shows the type name and the first entity's bold name, or empty bold tags when the
        // list is empty.
        val entityAndName = if (isMultiEntity(notification)) {
            val grouping = notification.entityType.appGrouping
            val grouped = grouping.getPluralName(view.context, listOf())

            "<b>${view.context.getString(R.string.entities_with_number, notification.entities.size, grouped)}</b>"
        } else {
            val type = view.context.getString(notification.entityType.nameResId) + " "
            val name = "<b>${notification.entities.firstOrNull()?.name ?: ""}</b>"

            type + name
        }
        // Several rules are listed one per line with a bullet and surrounding <br> breaks. A
        // single rule, or none, is joined inline in bold, which leaves empty bold tags when there
        // are no rules.
        val rules = if (isMultiRule(notification)) {
            "</b><b>" + notification.rules.joinToString(separator = "<br>", prefix = "<br>", postfix = "<br>") {
                "\u2022 ${it.transcript(view.context)}"
            } + "</b></b>"
        } else {
            "<b>" + notification.rules.joinToString { it.transcript(view.context) } + "</b>"
        }
        // When forHours returns null the time range part is dropped. Otherwise it becomes the
        // lower-cased during_last text followed by the bold range name.
        val timeRange = RuleTimeRange.forHours(notification.timeRangeHours)?.let {
            view.context.getString(it.nameResId)
        }?.let { " ${view.context.getString(R.string.notification_during_last).toLowerCase()} <b>$it</b>" }
                ?: ""
        // The parts join in order: entity, the literal word scored, the rules, then the optional
        // time range.
        return entityAndName + " scored " + rules + timeRange
    }

    private fun isMultiRule(notification: CustomNotification) = notification.rules.size > 1
    private fun isMultiEntity(notification: CustomNotification) = notification.entities.size > 1

    companion object {
        fun create(parent: ViewGroup) =
            RuleVH(LayoutInflater.from(parent.context).inflate(R.layout.custom_rule_item, parent, false))
    }
}
