/*
 * Holds one row of a campaign report: names, identifiers, counters, money and percentage metrics
 * for whatever entity the row was grouped by. Extra data attached per row (biddable campaign
 * settings, custom conversions, custom variables and item details) is carried in constructor
 * fields marked transient, so serializers that honour the JVM transient flag leave them out.
 * Derived values are lazy properties computed on first read and then cached. They are safe to
 * cache because every constructor field is a val; a copy() gets fresh delegates and recomputes
 * them. Entity type is guessed first, and universal id and name are then read through that type.
 */
package com.dorvivia.overview.model.campaigns

import com.dorvivia.overview.model.criteria.DateTimePropertiesWrapper
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.BooleanReportValue
import com.dorvivia.overview.model.reports.DayOfWeekReportValue
import com.dorvivia.overview.model.reports.HourReportValue
import com.dorvivia.overview.model.reports.IntegerReportValue
import com.dorvivia.overview.model.reports.MonetaryReportValue
import com.dorvivia.overview.model.reports.MonthReportValue
import com.dorvivia.overview.model.reports.PercentageReportValue
import java.math.BigDecimal

/**
 * Every field defaults to null or an empty holder, so a row can be built from any subset of
 * columns. Properties declared in the class body are not constructor parameters, so they take no
 * part in equals, hashCode, copy or toString.
 */
data class ReportRow(

        @Transient val itemDetailResource: ItemDetailResource? = null,
        @Transient val biddableCampaign: BiddableCampaign = BiddableCampaign(),
        @Transient val customConversions: CustomConversions = CustomConversions(),
        @Transient val customVariables: CustomVariables = CustomVariables(),
        @Transient val empty: Boolean = false,
        val actions: List<Action>? = null,
        val revenue: MonetaryReportValue? = null,

        val campaignId: String? = null,
        val flowId: String? = null,
        val landerId: String? = null,
        val offerId: String? = null,
        val trafficSourceName: String? = null,
        val affiliateNetworkName: String? = null,
        val countryName: String? = null,
        val campaignName: String? = null,
        val flowName: String? = null,
        val pathName: String? = null,
        val pathId: String? = null,
        val campaignCountry: String? = null,
        val campaignUrl: String? = null,
        val campaignNamePostfix: String? = null,
        val clickRedirectType: String? = null,
        val deleted: BooleanReportValue? = null,
        val cost: MonetaryReportValue? = null,
        val roi: PercentageReportValue? = null,
        val profit: MonetaryReportValue? = null,
        val visits: IntegerReportValue? = null,
        val clicks: IntegerReportValue? = null,
        val conversions: IntegerReportValue? = null,

        val categoryId: String? = null,
        val categoryName: String? = null,
        val publisherId: String? = null,
        val publisherName: String? = null,
        val siteId: String? = null,
        val applicationBundle: String? = null,
        val applicationName: String? = null,
        val creativeId: String? = null,
        val creativeImageUrl: String? = null,
        val creativeSmallImageUrl: String? = null,
        val creativeName: String? = null,
        val creativeSize: String? = null,
        val plainSiteId: String? = null,

        val cpv: MonetaryReportValue? = null,
        val ctr: PercentageReportValue? = null,
        val cv: PercentageReportValue? = null,
        val cr: PercentageReportValue? = null,
        val epv: MonetaryReportValue? = null,
        val epc: MonetaryReportValue? = null,
        val cpa: MonetaryReportValue? = null,
        val cpc: MonetaryReportValue? = null,
        val cpm: MonetaryReportValue? = null,

        val advertiserCost: MonetaryReportValue? = null,
        val bids: IntegerReportValue? = null,
        val errors: IntegerReportValue? = null,
        val ictr: PercentageReportValue? = null,
        val impressions: IntegerReportValue? = null,
        val internalBids: IntegerReportValue? = null,
        val winRate: PercentageReportValue? = null,
        val ap: MonetaryReportValue? = null,

        val landerName: String? = null,
        val offerName: String? = null,
        val trafficSourceId: String? = null,
        val affiliateNetworkId: String? = null,
        val countryCode: String? = null,
        val isp: String? = null,
        val mobileCarrier: String? = null,
        val connectionType: String? = null,
        val connectionTypeName: String? = null,
        val browser: String? = null,
        val browserVersion: String? = null,
        val os: String? = null,
        val osVersion: String? = null,
        val brand: String? = null,
        val model: String? = null,
        val device: String? = null,
        val deviceName: String? = null,
        val region: String? = null,
        val city: String? = null,
        val language: String? = null,
        val languageName: String? = null,
        val ip: String? = null,
        val referrer: String? = null,
        val referrerDomain: String? = null,

        val dayOfWeek: DayOfWeekReportValue? = null,
        val hourOfDay: HourReportValue? = null,
        val day: String? = null,
        val month: MonthReportValue? = null,

        val type: CampaignType? = null
) {

    // Lazy, so guessEntityType walks the GroupBy values at most once per instance; null when no
    // grouping finds an id in this row.
    @delegate:Transient
    val entityType: GroupBy? by lazy { guessEntityType() }

    // Reads the id through the same GroupBy.getIdForRow call that picked entityType, so it is null
    // whenever entityType is null.
    @delegate:Transient
    val universalId: String? by lazy { getIdForEntity() }

    // Built by getNameForEntity, which formats hour and weekday names before returning them.
    @delegate:Transient
    val universalName: String? by lazy { getNameForEntity() }

    // True only when the BID action is listed; a null actions list counts as false.
    @delegate:Transient
    val isBiddable: Boolean by lazy { actions?.contains(Action.BID) ?: false }

    // The default BiddableCampaign has a null bid, so rows built without one report false.
    @delegate:Transient
    val hasBid: Boolean by lazy { biddableCampaign.bid != null }

    // Only ZERO_PARK and DSP count as biddable types; a null type gives false.
    @delegate:Transient
    val isTypeBiddable: Boolean by lazy { type == CampaignType.ZERO_PARK || type == CampaignType.DSP }

    // Declared nullable but always set, since count() returns an Int. Only the ten conversion
    // slots are counted, so revenue-only data gives false.
    @delegate:Transient
    val hasCustomConversions: Boolean? by lazy { customConversions.count() > 0 }

    @delegate:Transient
    val tags: List<String>? by lazy { itemDetailResource?.tags }

    @delegate:Transient
    val isPausableOrResumable: Boolean by lazy {
        // Elvis binds tighter than ||, so this reads as (contains PAUSE or false) || (contains
        // RESUME or false).
        actions?.contains(Action.PAUSE) ?: false || actions?.contains(Action.RESUME) ?: false
    }

    private fun addSchemaToUrl(url: String?): String? {
        return if (url.isNullOrEmpty()) {
            null
        } else {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                url
            } else {
                "http://$url"
            }
        }
    }

    @delegate:Transient
    val imageUrl: String? by lazy {
        // Only the large creative image goes through schema normalisation; creativeSmallImageUrl
        // is exposed unchanged.
        addSchemaToUrl(creativeImageUrl)
    }

    // Ten numbered conversion counters and ten matching revenue values. The fields are private, so
    // callers reach them only by 1-based index through getConversion and getRevenue.
    data class CustomConversions(
            private val customConversions1: IntegerReportValue? = null,
            private val customConversions2: IntegerReportValue? = null,
            private val customConversions3: IntegerReportValue? = null,
            private val customConversions4: IntegerReportValue? = null,
            private val customConversions5: IntegerReportValue? = null,
            private val customConversions6: IntegerReportValue? = null,
            private val customConversions7: IntegerReportValue? = null,
            private val customConversions8: IntegerReportValue? = null,
            private val customConversions9: IntegerReportValue? = null,
            private val customConversions10: IntegerReportValue? = null,
            private val customRevenue1: MonetaryReportValue? = null,
            private val customRevenue2: MonetaryReportValue? = null,
            private val customRevenue3: MonetaryReportValue? = null,
            private val customRevenue4: MonetaryReportValue? = null,
            private val customRevenue5: MonetaryReportValue? = null,
            private val customRevenue6: MonetaryReportValue? = null,
            private val customRevenue7: MonetaryReportValue? = null,
            private val customRevenue8: MonetaryReportValue? = null,
            private val customRevenue9: MonetaryReportValue? = null,
            private val customRevenue10: MonetaryReportValue? = null
    ) {
        /**
         * Returns an amount of custom conversions objects in this class
         */
        fun count(): Int {
            // Counts how many of slots 1 to 10 hold a conversion value, e.g. slots 2 and 7 filled
            // gives 2.
            return (1..10).count { getConversion(it) != null }
        }

        /**
         * Returns a custom conversion by number
         *
         * @param index number index of wanted custom conversion
         */
        fun getConversion(index: Int): IntegerReportValue? {
            // Any index outside 1..10, including 0 and negatives, falls to the else branch and
            // yields null instead of throwing.
            return when (index) {
                1 -> customConversions1
                2 -> customConversions2
                3 -> customConversions3
                4 -> customConversions4
                5 -> customConversions5
                6 -> customConversions6
                7 -> customConversions7
                8 -> customConversions8
                9 -> customConversions9
                10 -> customConversions10
                else -> null
            }
        }

        /**
         * Returns a custom revenue by number
         *
         * @param index number index of wanted custom revenue
         */
        fun getRevenue(index: Int): MonetaryReportValue? {
            // Same 1-based mapping as getConversion; out-of-range indexes give null.
            return when (index) {
                1 -> customRevenue1
                2 -> customRevenue2
                3 -> customRevenue3
                4 -> customRevenue4
                5 -> customRevenue5
                6 -> customRevenue6
                7 -> customRevenue7
                8 -> customRevenue8
                9 -> customRevenue9
                10 -> customRevenue10
                else -> null
            }
        }
    }

    // Ten optional free-form variable values, exposed directly and not indexed like
    // CustomConversions.
    data class CustomVariables(
            val customVariable1: String? = null,
            val customVariable2: String? = null,
            val customVariable3: String? = null,
            val customVariable4: String? = null,
            val customVariable5: String? = null,
            val customVariable6: String? = null,
            val customVariable7: String? = null,
            val customVariable8: String? = null,
            val customVariable9: String? = null,
            val customVariable10: String? = null
    )

    // Settings of an external biddable campaign. bid is a raw BigDecimal and is the field hasBid
    // checks, while budgets and effective costs use MonetaryReportValue.
    data class BiddableCampaign(
            val externalCampaignId: String? = null,
            val clientId: String? = null,
            val bid: BigDecimal? = null,
            val name: String? = null,
            val status: CampaignStatus? = null,
            val approvalStatus: ApprovalStatus? = null,
            val dailyBudget: MonetaryReportValue? = null,
            val totalBudget: MonetaryReportValue? = null,
            val ecpa: MonetaryReportValue? = null,
            val ecpc: MonetaryReportValue? = null,
            val ecpm: MonetaryReportValue? = null,
            val rpm: MonetaryReportValue? = null
    )

    @delegate:Transient
    val isPaused: Boolean? by lazy {
        /**
         * Infers state from the actions on offer. A PAUSE action means the entity is running
         * (false), and RESUME means it is paused (true). PAUSE is checked first, so a row offering
         * both gives false. Neither, or null actions, gives null.
         */
        when {
            actions?.contains(Action.PAUSE) ?: false -> false
            actions?.contains(Action.RESUME) ?: false -> true
            else -> null
        }
    }

    private fun getIdForEntity(): String? {
        // Delegates to the chosen GroupBy, which decides which of this row's fields is the id.
        return entityType?.getIdForRow(this)
    }

    private fun getNameForEntity(): String? {
        // entityType is a delegated property and cannot be smart-cast, so each branch still uses a
        // safe call. Hour and weekday raw names pass through DateTimePropertiesWrapper for
        // display, and every other type returns its name as is.
        return when (entityType) {
            GroupBy.hourOfDay -> DateTimePropertiesWrapper.wrapHourOfDayToRange(entityType?.getNameForRow(this))
            GroupBy.dayOfWeek -> DateTimePropertiesWrapper.wrapDayOfWeek(entityType?.getNameForRow(this))
            else -> entityType?.getNameForRow(this)
        }
    }

    private fun guessEntityType(): GroupBy? {
        // Tries the GroupBy constants in declaration order and returns the first that finds an id
        // in this row. When several columns are filled, the earliest declared grouping wins, so
        // reordering GroupBy changes the entity type, id and name of rows.
        for (groupBy in GroupBy.values()) {
            if (groupBy.getIdForRow(this) != null) {
                return groupBy
            }
        }

        // No grouping matched, so entityType, universalId and universalName all end up null.
        return null
    }

}
