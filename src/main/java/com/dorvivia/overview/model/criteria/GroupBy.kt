/*
 * Defines the dimensions a report can be grouped by. Each entry carries two lambdas that read an
 * id and a display name from a ReportRow, plus optional string forms used for report grouping ids,
 * lookups and submenus. Entries whose lambdas return null (flows, conversions, inventory,
 * connection, devices, browsers, date, dayParting, variables, bidAdjustment) give no id or name
 * for any row. All of these except bidAdjustment set a submenuIdentifier instead. The companion
 * lookups scan values() in declaration order and return the first match, or null when nothing
 * matches.
 */
package com.dorvivia.overview.model.criteria

import com.dorvivia.overview.model.campaigns.ReportRow

/**
 * The first element of stringRepresentation is the entry's canonical string form, and the whole
 * list becomes its grouping ids. Wherever either optional string is absent, the getters fall back
 * to the enum name.
 */
enum class GroupBy(
    private val idSource: (ReportRow) -> String?,
    private val nameSource: (ReportRow) -> String?,
    private val stringRepresentation: List<String>? = null,
    private val stringRepresentationForId: String? = null,
    val submenuIdentifier: String? = null,
) {
    /**
     * No stringRepresentation is given, so both getStringRepresentation and groupingIdsForReport
     * fall back to the name "campaign", while the camel form is "campaignId".
     */
    campaign(idSource = { it.campaignId }, nameSource = { it.campaignName }, stringRepresentationForId = "campaignId"),
    offer(idSource = { it.offerId }, nameSource = { it.offerName }, stringRepresentationForId = "offerId"),
    flows(idSource = { null }, nameSource = { null }, submenuIdentifier = "FLOWS"),
    lander(idSource = { it.landerId }, nameSource = { it.landerName }, stringRepresentationForId = "landerId"),
    flow(idSource = { it.flowId }, nameSource = { it.flowName }, stringRepresentationForId = "flowId"),
    path(idSource = { it.pathId }, nameSource = { it.pathName }, stringRepresentationForId = "pathId"),
    /**
     * These arguments are positional: the third is stringRepresentation and the fourth is
     * stringRepresentationForId, so the string form is "traffic-source" and the camel form is
     * "trafficSourceId".
     */
    trafficSource(
        idSource = { it.trafficSourceId },
        nameSource = { it.trafficSourceName },
        listOf("traffic-source"),
        "trafficSourceId"
    ),
    affiliateNetwork(
        idSource = { it.affiliateNetworkId },
        nameSource = { it.affiliateNetworkName },
        listOf("affiliate-network"),
        "affiliateNetworkId"
    ),
    /**
     * This entry has two grouping ids, but getStringRepresentation uses only "creative-id", so
     * fromStringRepresentation("creativeSize") returns null.
     */
    creatives(
        idSource = { it.creativeId },
        nameSource = { it.creativeName },
        listOf("creative-id", "creativeSize"),
        "creativeId"
    ),
    conversions(idSource = { null }, nameSource = { null }, submenuIdentifier = "CONVERSIONS"),
    inventory(idSource = { null }, nameSource = { null }, submenuIdentifier = "INVENTORY"),
    category(idSource = { it.categoryId }, nameSource = { it.categoryName }, listOf("category-id"), "categoryId"),
    publisher(
        idSource = { it.publisherId },
        nameSource = { it.publisherName },
        stringRepresentationForId = "publisherId"
    ),
    /**
     * Both the id and the name come from siteId, so rows grouped by site display the raw id.
     */
    site(idSource = { it.siteId }, nameSource = { it.siteId }, listOf("site-id"), "siteId"),
    /**
     * No string overrides are given, so the camel form, the string form and the single grouping id
     * are all "plainSiteId".
     */
    plainSiteId(idSource = { it.plainSiteId }, nameSource = { it.plainSiteId }),
    applicationBundle(
        idSource = { it.applicationBundle },
        nameSource = { it.applicationBundle },
        listOf("application-bundle"),
        "applicationBundle"
    ),
    /**
     * This entry gives no row values, yet it still has the string form and grouping id
     * "bid-adjustments".
     */
    bidAdjustment(idSource = { null }, nameSource = { null }, listOf("bid-adjustments")),
    connection(idSource = { null }, nameSource = { null }, submenuIdentifier = "CONNECTION"),
    connectionType(
        idSource = { it.connectionType },
        nameSource = { it.connectionTypeName },
        listOf("connection-type")
    ),
    isp(idSource = { it.isp }, nameSource = { it.isp }),
    mobileCarrier(idSource = { it.mobileCarrier }, nameSource = { it.mobileCarrier }, listOf("mobile-carrier")),
    /**
     * The fifth positional argument is submenuIdentifier, so country both names a submenu and
     * yields real row values; os and referrer do the same.
     */
    country(
        idSource = { it.countryCode },
        nameSource = { it.countryName },
        listOf("country-code"),
        "countryCode",
        "COUNTRY"
    ),
    region(idSource = { it.region }, nameSource = { it.region }),
    city(idSource = { it.city }, nameSource = { it.city }),
    ip(idSource = { it.ip }, nameSource = { it.ip }),
    devices(idSource = { null }, nameSource = { null }, submenuIdentifier = "DEVICES"),
    deviceType(idSource = { it.device }, nameSource = { it.deviceName }, listOf("device"), "device"),
    brand(idSource = { it.brand }, nameSource = { it.brand }),
    model(idSource = { it.model }, nameSource = { it.model }),
    os(idSource = { it.os }, nameSource = { it.os }, submenuIdentifier = "OS"),
    osVersion(idSource = { it.osVersion }, nameSource = { it.osVersion }, listOf("os-version")),
    browsers(idSource = { null }, nameSource = { null }, submenuIdentifier = "BROWSERS"),
    browser(idSource = { it.browser }, nameSource = { it.browser }),
    browserVersion(
        idSource = { it.browserVersion },
        nameSource = { it.browserVersion },
        listOf("browser-version")
    ),
    referrer(idSource = { it.referrer }, nameSource = { it.referrer }, submenuIdentifier = "REFERRER"),
    referrerDomain(
        idSource = { it.referrerDomain },
        nameSource = { it.referrerDomain },
        listOf("referrer-domain")
    ),
    language(idSource = { it.language }, nameSource = { it.languageName }),
    date(idSource = { null }, nameSource = { null }, submenuIdentifier = "DATE"),
    day(idSource = { it.day }, nameSource = { it.day }),
    /**
     * The safe calls make both the id and the name null when the row has no month; dayOfWeek and
     * hourOfDay follow the same pattern.
     */
    month(
        idSource = { it.month?.rawValue },
        nameSource = { it.month?.prettyPrint() }
    ),
    dayParting(idSource = { null }, nameSource = { null }, submenuIdentifier = "DAYPARTING"),
    dayOfWeek(
        idSource = { it.dayOfWeek?.rawValue },
        nameSource = { it.dayOfWeek?.prettyPrint() },
        listOf("day-of-week")
    ),
    hourOfDay(
        idSource = { it.hourOfDay?.rawValue },
        nameSource = { it.hourOfDay?.prettyPrint() },
        listOf("hour-of-day")
    ),
    variables(idSource = { null }, nameSource = { null }, submenuIdentifier = "VARIABLES"),
    /**
     * The id and the name are the same raw string, so grouped rows show the variable's value as
     * written.
     */
    customVariable1(
        idSource = { it.customVariables.customVariable1 },
        nameSource = { it.customVariables.customVariable1 },
        listOf("custom-variable-1")
    ),
    customVariable2(
        idSource = { it.customVariables.customVariable2 },
        nameSource = { it.customVariables.customVariable2 },
        listOf("custom-variable-2")
    ),
    customVariable3(
        idSource = { it.customVariables.customVariable3 },
        nameSource = { it.customVariables.customVariable3 },
        listOf("custom-variable-3")
    ),
    customVariable4(
        idSource = { it.customVariables.customVariable4 },
        nameSource = { it.customVariables.customVariable4 },
        listOf("custom-variable-4")
    ),
    customVariable5(
        idSource = { it.customVariables.customVariable5 },
        nameSource = { it.customVariables.customVariable5 },
        listOf("custom-variable-5")
    ),
    customVariable6(
        idSource = { it.customVariables.customVariable6 },
        nameSource = { it.customVariables.customVariable6 },
        listOf("custom-variable-6")
    ),
    customVariable7(
        idSource = { it.customVariables.customVariable7 },
        nameSource = { it.customVariables.customVariable7 },
        listOf("custom-variable-7")
    ),
    customVariable8(
        idSource = { it.customVariables.customVariable8 },
        nameSource = { it.customVariables.customVariable8 },
        listOf("custom-variable-8")
    ),
    customVariable9(
        idSource = { it.customVariables.customVariable9 },
        nameSource = { it.customVariables.customVariable9 },
        listOf("custom-variable-9")
    ),
    customVariable10(
        idSource = { it.customVariables.customVariable10 },
        nameSource = { it.customVariables.customVariable10 },
        listOf("custom-variable-10")
    );

    /**
     * For example, campaign gives "campaignId", while isp gives "isp" because it has no
     * stringRepresentationForId.
     */
    val camelStringRepresentation: String
        get() = stringRepresentationForId ?: name

    /**
     * For example, creatives gives ["creative-id", "creativeSize"], and city gives ["city"].
     */
    val groupingIdsForReport: List<String>
        get() = stringRepresentation ?: listOf(name)

    fun getIdForRow(reportRow: ReportRow): String? = idSource(reportRow)

    fun getNameForRow(reportRow: ReportRow): String? = nameSource(reportRow)

    companion object {
        // Matches against the camel form, so "countryCode" finds country but "country" finds
        // nothing.
        fun fromCamelStringRepresentation(str: String): GroupBy? =
            values().find { it.camelStringRepresentation == str }

        // Compares only against getStringRepresentation, so "traffic-source" finds trafficSource,
        // while the enum name "trafficSource" returns null.
        fun fromStringRepresentation(str: String): GroupBy? =
            values().find { it.getStringRepresentation() == str }
    }

    /**
     * Takes the first listed string, or the name when the list is absent or empty. For example,
     * creatives gives "creative-id" and date gives "date".
     */
    fun getStringRepresentation(): String {
        val representation = this.stringRepresentation?.firstOrNull()
        return representation ?: name
    }
}
