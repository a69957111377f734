/*
 * Holds the rule edit form's values as an immutable snapshot with defaults. It builds a
 * CustomNotificationUpdate only once a non-empty name and at least one rule are present.
 */
package com.dorvivia.overview.notifications.custom.form

import com.dorvivia.overview.notifications.model.CustomNotificationUpdate
import com.dorvivia.overview.notifications.model.CustomNotificationsLimits
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleTimeRange

data class RuleEditState(val customLimits: CustomNotificationsLimits? = null,
                         val name: String? = null,
                         val entities: List<Entity> = emptyList(),
                         val entityType: EntityType = EntityType.CAMPAIGN,
                         val rules: List<Rule> = emptyList(),
                         val timeRange: RuleTimeRange = RuleTimeRange.HOUR) {

    /** Returns null while the name is missing or empty, or no rule is defined. */
    val notificationUpdate: CustomNotificationUpdate? get() {
        // An empty name counts as missing, so both "" and null return null here.
        val name = name?.takeIf { it.isNotEmpty() } ?: return null
        // Entities may be empty but rules may not, so name "A" with no rules still returns null.
        if (rules.isEmpty()) return null
        // The update carries the range as its hours value rather than the RuleTimeRange itself.
        val timeRangeInHours = timeRange.hours

        return CustomNotificationUpdate(
                name,
                entities,
                entityType,
                timeRangeInHours,
                rules
        )
    }
}
