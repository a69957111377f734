/*
 * Holds one item's details as immutable values. Identity, URLs and timestamps sit on the outer
 * class, while pricing, location, linked entities and capping are grouped into nested data classes
 * and enums. Nullable properties may be absent; non-null ones such as id, url and tags must always
 * be supplied.
 */
package com.dorvivia.overview.model.campaigns

import com.dorvivia.overview.model.reports.IntegerReportValue
import com.dorvivia.overview.model.reports.MonetaryReportValue

/**
 * Timestamps are plain strings, so nothing here parses or orders them; deleted and banned are
 * nullable, so null stays distinct from false.
 */
data class ItemDetailResource(
    val id: String,
    val name: String,
    val namePostfix: String,
    val clientId: String,
    val createdTime: String,
    val updatedTime: String,
    val deleted: Boolean?,
    val banned: Boolean?,
    val url: String,
    val impressionUrl: String,
    val postbackUrl: String?,
    val pixelUrl: String?,
    val pixelRedirectUrl: String?,
    val costModel: CostModel?,
    val revenueModel: RevenueModel?,
    val country: Country?,
    val trafficSource: IdResource?,
    val advertiser: IdResource?,
    val tags: List<String>,
    val numberOfOffers: IntegerReportValue?,
    val affiliateNetwork: IdResource?,
    val payout: Payout?,
    val capConfiguration: CapConfiguration?
) {

    /**
     * Refers to another entity by id alone, and that id may itself be null.
     */
    data class IdResource(
        val id: String?
    )

    /**
     * Only enabled is non-nullable, so a cap can be on while its limit, timezone or unit is null.
     */
    data class CapConfiguration(
        val limit: IntegerReportValue?,
        val timezone: TimezoneCode?,
        val timeUnit: TimeUnit?,
        val replacementOfferId: IdResource?,
        val enabled: Boolean
    )

    data class Payout(
        val type: PayoutType?,
        val value: MonetaryReportValue?
    )

    data class Country(
        val code: String?,
        val name: String?
    )

    data class TimezoneCode(
        val code: String?
    )

    data class CostModel(
        val type: CostModelType?,
        val value: Double?
    )

    data class RevenueModel(
        val type: RevenueModelType?,
        val value: Double?
    )

    enum class EntityType {
        CAMPAIGN
    }

    enum class TimeUnit {
        DAY
    }

    enum class CostModelType {
        NOT_TRACKED,
        CPC,
        CPA,
        AUTO,
        CPM
    }

    enum class RevenueModelType {
        RPIM_FIXED,
        RPC_FIXED,
        RPA_FIXED,
        RPA_AUTO,
        RPC_COMMISSION,
        RPI_COMMISSION
    }

    enum class PayoutType {
        AUTO,
        MANUAL
    }
}
