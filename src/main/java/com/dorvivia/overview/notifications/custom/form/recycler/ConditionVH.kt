/*
 * Shows one existing condition as its rule's transcript text. Taps on the delete button and on the
 * row go to the shared callback with the bound item.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.transcript

class ConditionVH(val view: View): RecyclerView.ViewHolder(view) {

    companion object {
        fun create(parent: ViewGroup): ConditionVH {
            // Inflated with attachToRoot false, since the RecyclerView attaches the view itself.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_rule_condition, parent, false)
            return ConditionVH(view)
        }
    }

    fun bind(item: Condition, callback: RuleConditionCallback) {
        view.findViewById<AppCompatTextView>(R.id.ruleName).text = item.rule.transcript(view.context)

        // Listeners are set again on every bind, so a recycled holder reports the item it now
        // shows, not an earlier one.
        view.findViewById<ImageButton>(R.id.ruleDeleteButton).setOnClickListener { callback.onDelete(item) }
        view.setOnClickListener { callback.onConditionClick(item) }
    }

}
