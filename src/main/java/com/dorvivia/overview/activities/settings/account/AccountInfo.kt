/*
 * Holds one account's event counts, billing period, plan names and prices, each nullable so
 * partial data can still be shown.
 */
package com.dorvivia.overview.activities.settings.account

import kotlin.Pair

import org.threeten.bp.LocalDateTime

/**
 * Every field may be null; the display still adds a row for a null field, with blank value text.
 */
data class AccountInfo(
    val freeZeroParkEvents: Long?,
    val billedEvents: Long?,
    val totalEvents: Long?,
    val time: Pair<LocalDateTime, LocalDateTime>?,
    val planName: String?,
    val overagePrice: Double?,
    val monthlyPrice: Double?,
    val nextIssuedPlanName: String?,
    val includedEvents: Long?,
    val remainingEvents: Long?,
    val overageEvents: Long?,
    val overageCost: Double?
)
