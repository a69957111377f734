/*
 * Immutable data holders for a billing record, which carries an optional active subscription that
 * nests its plan and usage statistics. Most fields are nullable, so readers must handle absent
 * values; only Statistics requires every field.
 */
package com.dorvivia.overview.model.profile

import org.threeten.bp.LocalDateTime

data class Billing(
    val id: String?,
    val planCode: String?,
    val status: String?,
    val activeSubscription: Subscription?
) {
    data class Subscription(
        val startTime: LocalDateTime?,
        val endTime: LocalDateTime?,
        val plan: Plan?,
        val statistics: Statistics?
    ) {

        data class Plan(
            val id: String?,
            val code: String?,
            val name: String?,
            val price: Double?,
            val billingCycle: String?,
            val includedEvents: Long?,
            val costPerEvent: Double?,
            val dataRetentionDays: Int?,
            val maximumUserAccounts: Int?,
            val customDomains: Int?
        ) {
            /**
             * A plan counts as usable only when its code is present and is not the literal
             * NO_PLAN.
             */
            fun isOk() = code != null && code != "NO_PLAN"
        }


        /**
         * Usage counters for the period bounded by from and to, which are kept as strings rather
         * than times.
         */
        data class Statistics(
            val from: String,
            val to: String,
            val visits: Long,
            val clicks: Long,
            val conversions: Long,
            val freeVisits: Long,
            val freeClicks: Long,
            val freeConversions: Long,
            val totalEvents: Long,
            val freeEvents: Long,
            val billedEvents: Long
        )
    }
}
