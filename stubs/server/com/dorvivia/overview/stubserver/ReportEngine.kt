// Replaces the portal's report service (GET report, GET report/aggregated/{resolution}): computes report
// rows from StubData's hourly statistics: grouped by the requested groupings, filtered (filterN/filterNValue,
// text search with * wildcards, campaign tags), with visibility (include), sorted, paged, with totals; and
// the time series per hour/day/month. Entity state (names, bids, pause state, DSP adjustments, Zeropark
// overrides) is read at request time, so changes made through the action calls show in the next report.
package com.dorvivia.overview.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.TemporalAdjusters

/**
 * A report grouping. [key] is what the app sends (groupBy and filterN: GroupBy.groupingIdsForReport /
 * getStringRepresentation), [idField]/[nameField] the ReportRow fields it fills, [camelKey] the key of a DSP
 * bid adjustment target (GroupBy.camelStringRepresentation).
 */
class Dim(val key: String, val idField: String, val nameField: String?, val camelKey: String,
          val entity: Boolean = false, val extraFields: List<String> = emptyList(),
          val id: (StatRow, ZoneId) -> String?, val name: (StatRow, ZoneId) -> String?)

class ReportEngine(private val data: StubData) {

    val dims: Map<String, Dim> = buildDims().associateBy { it.key }

    private fun buildDims(): List<Dim> {
        fun seg(key: String, idField: String, nameField: String? = null, camelKey: String = idField, extra: List<String> = emptyList()) =
            Dim(key, idField, nameField, camelKey, extraFields = extra,
                id = { r, _ -> r.segment.attrs[idField] }, name = { r, _ -> r.segment.attrs[nameField ?: idField] ?: r.segment.attrs[idField] })
        fun time(key: String, field: String, camelKey: String, value: (ZonedDateTime) -> String) =
            Dim(key, field, null, camelKey, id = { r, z -> value(r.hour.atZone(z)) }, name = { r, z -> value(r.hour.atZone(z)) })
        return listOf(
            Dim("campaign", "campaignId", "campaignName", "campaignId", entity = true, id = { r, _ -> r.campaign.id }, name = { r, _ -> r.campaign.name }),
            Dim("offer", "offerId", "offerName", "offerId", entity = true, id = { r, _ -> r.offer.id }, name = { r, _ -> r.offer.name }),
            Dim("lander", "landerId", "landerName", "landerId", entity = true, id = { r, _ -> r.lander?.id }, name = { r, _ -> r.lander?.name }),
            Dim("traffic-source", "trafficSourceId", "trafficSourceName", "trafficSourceId", entity = true,
                id = { r, _ -> r.campaign.trafficSourceId }, name = { r, _ -> data.trafficSource(r.campaign.trafficSourceId)?.name }),
            Dim("affiliate-network", "affiliateNetworkId", "affiliateNetworkName", "affiliateNetworkId", entity = true,
                id = { r, _ -> r.offer.affiliateNetworkId }, name = { r, _ -> r.offer.affiliateNetworkId?.let { data.affiliateNetwork(it)?.name } }),
            seg("flow", "flowId", "flowName"), seg("path", "pathId", "pathName"),
            seg("country-code", "countryCode", "countryName"), seg("region", "region"), seg("city", "city"),
            seg("isp", "isp"), seg("mobile-carrier", "mobileCarrier"), seg("connection-type", "connectionType", "connectionTypeName"),
            seg("ip", "ip"), seg("device", "device", "deviceName"), seg("brand", "brand"), seg("model", "model"),
            seg("os", "os"), seg("os-version", "osVersion"), seg("browser", "browser"), seg("browser-version", "browserVersion"),
            seg("language", "language", "languageName"), seg("referrer", "referrer"), seg("referrer-domain", "referrerDomain"),
            seg("site-id", "siteId"), seg("plainSiteId", "plainSiteId"), seg("publisher", "publisherId", "publisherName"),
            seg("category-id", "categoryId", "categoryName"), seg("application-bundle", "applicationBundle", "applicationName"),
            seg("creative-id", "creativeId", "creativeName", extra = listOf("creativeSize", "creativeImageUrl", "creativeSmallImageUrl")),
            seg("creativeSize", "creativeSize"),
            time("day", "day", "day") { it.toLocalDate().toString() },
            time("month", "month", "month") { it.monthValue.toString() },
            time("day-of-week", "dayOfWeek", "dayOfWeek") { it.dayOfWeek.value.toString() },
            time("hour-of-day", "hourOfDay", "hourOfDay") { it.hour.toString() }
        ) + (1..10).map { seg("custom-variable-$it", "customVariable$it") }
    }

    private val adjustableByDsp = dims.keys - setOf("campaign", "traffic-source", "affiliate-network", "day", "month", "creativeSize")
    private val zpAssocs = mapOf("country-code" to "country", "region" to "region", "city" to "city",
        "mobile-carrier" to "mobile_carrier", "isp" to "isp")

    /** Sums of the counted values; every other column is computed from these. */
    class Totals {
        var visits = 0L; var clicks = 0L; var conversions = 0L; var impressions = 0L; var bids = 0L
        var revenue = 0.0; var cost = 0.0
        val customConversions = LongArray(11); val customRevenue = DoubleArray(11)

        fun add(r: StatRow) {
            visits += r.visits; clicks += r.clicks; conversions += r.conversions; impressions += r.impressions; bids += r.bids
            revenue += r.revenue; cost += r.cost
            r.offer.customConversionIndex?.takeIf { it in 1..10 }?.let { customConversions[it] += r.conversions; customRevenue[it] += r.revenue }
        }

        fun add(t: Totals) {
            visits += t.visits; clicks += t.clicks; conversions += t.conversions; impressions += t.impressions; bids += t.bids
            revenue += t.revenue; cost += t.cost
            for (i in 1..10) { customConversions[i] += t.customConversions[i]; customRevenue[i] += t.customRevenue[i] }
        }

        /** Column name (model/criteria/Column) -> value. */
        fun columns(): Map<String, Double> {
            fun div(a: Double, b: Double) = if (b == 0.0) 0.0 else a / b
            val profit = revenue - cost
            return linkedMapOf(
                "visits" to visits.toDouble(), "clicks" to clicks.toDouble(), "conversions" to conversions.toDouble(),
                "impressions" to impressions.toDouble(), "bids" to bids.toDouble(), "internalBids" to bids.toDouble(), "errors" to 0.0,
                "revenue" to revenue, "cost" to cost, "advertiserCost" to cost, "profit" to profit,
                "roi" to div(profit * 100, cost), "ctr" to div(clicks * 100.0, visits.toDouble()),
                "cr" to div(conversions * 100.0, clicks.toDouble()), "cv" to div(conversions * 100.0, visits.toDouble()),
                "ictr" to div(clicks * 100.0, impressions.toDouble()), "winRate" to div(impressions * 100.0, bids.toDouble()),
                "cpv" to div(cost, visits.toDouble()), "epv" to div(revenue, visits.toDouble()), "epc" to div(revenue, clicks.toDouble()),
                "cpa" to div(cost, conversions.toDouble()), "cpc" to div(cost, clicks.toDouble()), "cpm" to div(cost * 1000, impressions.toDouble()),
                "ap" to div(revenue, conversions.toDouble()),
                "ecpa" to div(cost, conversions.toDouble()), "ecpc" to div(cost, clicks.toDouble()),
                "ecpm" to div(cost * 1000, impressions.toDouble()), "rpm" to div(revenue * 1000, impressions.toDouble())
            ).apply {
                for (i in 1..10) { put("customConversions$i", customConversions[i].toDouble()); put("customRevenue$i", customRevenue[i]) }
            }
        }

        /** Custom conversion and revenue columns only for the client's configured slots ([customSlots]). */
        fun writeTo(row: JsonObject, customSlots: Set<Int>) {
            columns().forEach { (column, value) ->
                val slot = column.removePrefix("customConversions").removePrefix("customRevenue")
                if (slot == column || slot.toInt() in customSlots) row.addProperty(column, format(column, value))
            }
        }
    }

    // ---- GET report -----------------------------------------------------------------------------------

    fun report(session: Session, call: HttpCall): JsonObject {
        val zone = zone(call, session)
        val (from, to) = range(call, zone)
        val groupings = call.queryAll("groupBy").ifEmpty { listOf("campaign") }
            .map { dims[it] ?: throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown grouping \"$it\"") }
            // creatives send "creative-id" and "creativeSize" together; the size only adds a field to the row
            .filterNot { it.key == "creativeSize" && call.queryAll("groupBy").contains("creative-id") }
        val filters = filters(call)
        val tags = call.queryAll("tags").filter { it.isNotBlank() }
        val include = call.query("include") ?: "ALL"
        if (include !in listOf("ACTIVE", "ARCHIVED", "TRAFFIC", "ALL")) badRequest("Unknown include \"$include\"")
        val sort = call.query("sort") ?: "visits"
        if (sort !in SORTABLE && !Totals().columns().containsKey(sort)) throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown sort column \"$sort\"")
        val descending = when (call.query("direction") ?: "desc") { "asc" -> false; "desc" -> true; else -> badRequest("direction must be asc or desc") }
        val offset = intParam(call, "offset", 0)
        val limit = intParam(call, "limit", 100)
        if (offset < 0 || limit < 1 || limit > 1000) badRequest("offset must be >= 0 and limit 1..1000")

        val base = data.stats.filter { r ->
            r.campaign.clientId == session.client.id &&
                filters.all { (dim, value) -> (dim.id(r, zone) ?: UNKNOWN) == value } &&
                (tags.isEmpty() || r.campaign.tags.any { it in tags })
        }
        val groups = LinkedHashMap<List<String>, Pair<StatRow, Totals>>()
        base.filter { !it.hour.isBefore(from) && it.hour.isBefore(to) }.forEach { r ->
            groups.getOrPut(groupings.map { it.id(r, zone) ?: UNKNOWN }) { r to Totals() }.second.add(r)
        }
        // Entities without traffic in the range are still listed, except for "with traffic".
        if (include != "TRAFFIC" && groupings.all { it.entity }) {
            base.forEach { r -> groups.getOrPut(groupings.map { it.id(r, zone) ?: UNKNOWN }) { r to Totals() } }
        }

        val slots = customSlots(session)
        val rootCampaign = filters.firstOrNull { it.first.key == "campaign" }?.let { data.campaign(it.second) }
        val textFilter = call.query("filter")?.takeIf { it.isNotBlank() }?.let { wildcard(it) }
        val rows = groups.entries.filter { (_, value) ->
            val archived = groupings.filter { it.entity }.any { entityOf(it, value.first)?.archived == true }
            val traffic = value.second.visits > 0 || value.second.impressions > 0
            when (include) { "ACTIVE" -> !archived; "ARCHIVED" -> archived; "TRAFFIC" -> traffic; else -> true }
        }.filter { (key, value) ->
            textFilter == null || textFilter.containsMatchIn(key.joinToString(":")) ||
                groupings.indices.any { i -> textFilter.containsMatchIn(key[i]) || textFilter.containsMatchIn(groupings[i].name(value.first, zone) ?: "") }
        }.map { (key, value) -> buildRow(groupings, key, value.first, value.second, zone, rootCampaign, filters, slots) to value.second }

        val sorted = rows.sortedWith(Comparator { a, b ->
            val byColumn = compareColumn(sort, a.first, b.first, groupings)
            if (byColumn != 0) (if (descending) -byColumn else byColumn)
            else compareNames(groupingName(a.first, groupings), groupingName(b.first, groupings))
        })
        val totals = Totals().apply { rows.forEach { add(it.second) } }
        return jsonOf(
            "offset" to offset, "limit" to limit, "messages" to JsonArray(),
            "rows" to JsonArray().apply { sorted.drop(offset).take(limit).forEach { add(it.first) } },
            "totals" to JsonObject().apply { totals.writeTo(this, slots) },
            "totalRows" to rows.size,
            "retainedFrom" to data.stats.minOfOrNull { it.hour }?.atZone(zone)?.toLocalDate()?.toString(),
            "retainedTo" to data.now().atZone(zone).toLocalDate().toString()
        )
    }

    private fun buildRow(groupings: List<Dim>, key: List<String>, sample: StatRow, totals: Totals, zone: ZoneId,
                         root: StubCampaign?, filters: List<Pair<Dim, String>>, slots: Set<Int>): JsonObject {
        val row = JsonObject()
        groupings.forEachIndexed { i, dim ->
            row.addProperty(dim.idField, key[i])
            dim.nameField?.let { row.addProperty(it, if (key[i] == UNKNOWN) "Unknown" else dim.name(sample, zone) ?: key[i]) }
            dim.extraFields.forEach { field -> sample.segment.attrs[field]?.let { row.addProperty(field, it) } }
            entityOf(dim, sample)?.let { row.addProperty("deleted", it.archived.toString()) }
            if (dim.key == "campaign") campaignFields(sample.campaign, row)
            if (dim.key == "offer") sample.offer.affiliateNetworkId?.let { data.affiliateNetwork(it) }?.let { row.addProperty("affiliateNetworkName", it.name) }
        }
        totals.writeTo(row, slots)
        if (groupings.size == 1 && root != null) {
            val dim = groupings[0]
            val dsp = root.dspCampaignId?.let { data.dspCampaign(it) }
            val zp = root.zeropark
            if (root.type == "DSP" && dsp != null && dim.key in adjustableByDsp) {
                val targets = filters.filter { it.first.key != "campaign" }.associate { it.first.camelKey to it.second } + (dim.camelKey to key[0])
                val adjustment = dsp.adjustments.firstOrNull { sameTargets(it.targets, targets) }
                row.add("actions", toJson(listOf("BID", if (adjustment?.paused == true) "RESUME" else "PAUSE")))
                adjustment?.let { row.addProperty("bid", it.value) }
                row.addProperty("status", if (adjustment?.paused == true) "PAUSED" else "ACTIVE")
            } else if (root.type == "ZERO_PARK" && zp != null && dim.key in zpAssocs) {
                val assoc = zp.assocs["${zpAssocs.getValue(dim.key)}:${key[0]}"]
                row.add("actions", toJson(listOf("BID", if (assoc?.paused == true) "RESUME" else "PAUSE")))
                row.addProperty("bid", assoc?.bid ?: zp.bid)
                row.addProperty("status", if (assoc?.paused == true) "PAUSED" else "ACTIVE")
            }
        }
        return row
    }

    /** Type, actions and biddable fields of a campaign row (ReportRow.type/actions and ReportRow.BiddableCampaign). */
    private fun campaignFields(campaign: StubCampaign, row: JsonObject) {
        row.addProperty("type", campaign.type)
        row.addProperty("campaignUrl", campaign.url)
        campaign.countryCode?.let { row.addProperty("campaignCountry", it) }
        row.addProperty("campaignNamePostfix", "")
        data.trafficSource(campaign.trafficSourceId)?.let { row.addProperty("trafficSourceName", it.name) }
        val dsp = campaign.dspCampaignId?.let { data.dspCampaign(it) }
        val zp = campaign.zeropark
        when {
            campaign.type == "DSP" && dsp != null -> {
                row.addProperty("externalCampaignId", dsp.id)
                row.addProperty("clientId", dsp.clientId)
                row.addProperty("name", dsp.name)
                row.addProperty("bid", dsp.bid)
                row.addProperty("status", dsp.status)
                row.addProperty("approvalStatus", dsp.approvalStatus)
                row.addProperty("dailyBudget", dsp.dailyBudget)
                row.addProperty("totalBudget", dsp.totalBudget)
                row.add("actions", toJson(biddableActions(dsp.status)))
            }
            campaign.type == "ZERO_PARK" && zp != null -> {
                row.addProperty("externalCampaignId", zp.externalId)
                row.addProperty("clientId", campaign.clientId)
                row.addProperty("name", campaign.name)
                row.addProperty("bid", zp.bid)
                row.addProperty("status", zp.status)
                row.add("actions", toJson(biddableActions(zp.status)))
            }
        }
    }

    private fun biddableActions(status: String): List<String> = when (status) {
        "PAUSED" -> listOf("BID", "RESUME")
        "PENDING", "REJECTED", "DELETED", "ARCHIVED", "DRAFT", "ERROR" -> emptyList()
        else -> listOf("BID", "PAUSE")
    }

    private fun entityOf(dim: Dim, r: StatRow): StubEntity? = when (dim.key) {
        "campaign" -> r.campaign
        "offer" -> r.offer
        "lander" -> r.lander
        "traffic-source" -> data.trafficSource(r.campaign.trafficSourceId)
        "affiliate-network" -> r.offer.affiliateNetworkId?.let { data.affiliateNetwork(it) }
        else -> null
    }

    private fun customSlots(session: Session) = session.client.customConversions.filter { !it.removed }.map { it.index }.toSet()

    private fun compareColumn(sort: String, a: JsonObject, b: JsonObject, groupings: List<Dim>): Int = when (sort) {
        "groupingColumns", "campaignName" -> compareNames(groupingName(a, groupings), groupingName(b, groupings))
        else -> compareValues(a.str(sort)?.toDoubleOrNull(), b.str(sort)?.toDoubleOrNull())
    }

    /** Numbers (hour of day, day of week, month) by value, other names alphabetically. */
    private fun compareNames(a: String, b: String): Int {
        val x = a.trim().toDoubleOrNull()
        val y = b.trim().toDoubleOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b, ignoreCase = true)
    }

    private fun groupingName(row: JsonObject, groupings: List<Dim>) =
        groupings.joinToString(" ") { row.str(it.nameField ?: it.idField) ?: "" }

    // ---- GET report/aggregated/{resolution} -----------------------------------------------------------

    fun aggregated(session: Session, call: HttpCall, resolution: String): JsonObject {
        val zone = zone(call, session)
        val (from, to) = range(call, zone)
        val unit = when (resolution) { "hour" -> ChronoUnit.HOURS; "day" -> ChronoUnit.DAYS; "month" -> ChronoUnit.MONTHS
            else -> throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown resolution \"$resolution\"") }
        fun bucket(t: Instant): ZonedDateTime = t.atZone(zone).let {
            when (unit) {
                ChronoUnit.HOURS -> it.truncatedTo(ChronoUnit.HOURS)
                ChronoUnit.DAYS -> it.truncatedTo(ChronoUnit.DAYS)
                else -> it.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.firstDayOfMonth())
            }
        }
        val filters = filters(call)
        val buckets = LinkedHashMap<ZonedDateTime, Totals>()
        var t = bucket(from)
        while (t.toInstant().isBefore(to) && buckets.size < 5000) {
            buckets[t] = Totals()
            t = t.plus(1, unit)
        }
        data.stats.filter { r ->
            r.campaign.clientId == session.client.id && !r.hour.isBefore(from) && r.hour.isBefore(to) &&
                filters.all { (dim, value) -> (dim.id(r, zone) ?: UNKNOWN) == value }
        }.forEach { r -> buckets[bucket(r.hour)]?.add(r) }
        return jsonOf("data" to JsonObject().apply {
            val slots = customSlots(session)
            buckets.forEach { (time, totals) -> add(time.toString(), JsonObject().apply { totals.writeTo(this, slots) }) }
        })
    }

    // ---- query parts ---------------------------------------------------------------------------------

    private fun filters(call: HttpCall): List<Pair<Dim, String>> {
        val result = mutableListOf<Pair<Dim, String>>()
        var n = 1
        while (call.query("filter$n") != null) {
            val key = call.query("filter$n")!!
            val dim = dims[key] ?: throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown filter \"$key\"")
            result += dim to (call.query("filter${n}Value") ?: throw HttpError(400, "PARAMETER_MISSING", "filter${n}Value is missing"))
            n++
        }
        return result
    }

    private fun zone(call: HttpCall, session: Session): ZoneId = try {
        ZoneId.of(call.query("tz") ?: session.account.timezone)
    } catch (e: Exception) {
        throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown time zone \"${call.query("tz")}\"")
    }

    private fun range(call: HttpCall, zone: ZoneId): Pair<Instant, Instant> {
        val from = dateMath(call.query("from") ?: throw HttpError(400, "PARAMETER_MISSING", "from is missing"), zone)
        val to = dateMath(call.query("to") ?: throw HttpError(400, "PARAMETER_MISSING", "to is missing"), zone)
        if (!from.isBefore(to)) badRequest("from must be before to")
        return from to to
    }

    /**
     * The app's range bounds (OffsetDateRange.toReportDescription): "now", "now-6d/d", "now/M", "now-5h/h":
     * now, plus or minus units (y M w d h m), then optionally rounded down to the start of a unit in [zone].
     * Plain ISO dates and date-times are taken too.
     */
    fun dateMath(text: String, zone: ZoneId): Instant {
        val match = DATE_MATH.matchEntire(text.trim())
        if (match == null) {
            return try {
                if (text.length <= 10) LocalDate.parse(text).atStartOfDay(zone).toInstant()
                else if (text.endsWith("Z") || text.contains('+')) ZonedDateTime.parse(text).toInstant()
                else LocalDateTime.parse(text).atZone(zone).toInstant()
            } catch (e: Exception) {
                throw HttpError(400, "PARAMETER_BINDING_ERROR", "Can't read date \"$text\"")
            }
        }
        var time = data.now().atZone(zone)
        Regex("([+-])(\\d+)([yMwdhm])").findAll(match.groupValues[1]).forEach {
            val amount = it.groupValues[2].toLong() * if (it.groupValues[1] == "-") -1 else 1
            time = time.plus(amount, unitOf(it.groupValues[3]))
        }
        match.groupValues[2].takeIf { it.isNotEmpty() }?.let { round ->
            time = when (round) {
                "y" -> time.truncatedTo(ChronoUnit.DAYS).withDayOfYear(1)
                "M" -> time.truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1)
                "w" -> time.truncatedTo(ChronoUnit.DAYS).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                "d" -> time.truncatedTo(ChronoUnit.DAYS)
                "h" -> time.truncatedTo(ChronoUnit.HOURS)
                else -> time.truncatedTo(ChronoUnit.MINUTES)
            }
        }
        return time.toInstant()
    }

    private fun unitOf(symbol: String) = when (symbol) {
        "y" -> ChronoUnit.YEARS; "M" -> ChronoUnit.MONTHS; "w" -> ChronoUnit.WEEKS; "d" -> ChronoUnit.DAYS
        "h" -> ChronoUnit.HOURS; else -> ChronoUnit.MINUTES
    }

    private fun intParam(call: HttpCall, name: String, default: Int): Int =
        call.query(name)?.let { it.toIntOrNull() ?: throw HttpError(400, "PARAMETER_BINDING_ERROR", "$name must be a number") } ?: default

    companion object {
        const val UNKNOWN = "unknown"
        private val DATE_MATH = Regex("now((?:[+-]\\d+[yMwdhm])*)(?:/([yMwdhm]))?")
        private val SORTABLE = setOf("groupingColumns", "campaignName", "bid", "dailyBudget", "totalBudget")
        private val COUNTS = setOf("visits", "clicks", "conversions", "impressions", "bids", "internalBids", "errors")
        private val PERCENTAGES = setOf("roi", "ctr", "cr", "cv", "ictr", "winRate")

        /** Counts as integers, percentages with 2 decimals, money with 2 (sums) or 4 (rates) decimals: the report value texts. */
        fun format(column: String, value: Double): BigDecimal = when {
            column in COUNTS || column.startsWith("customConversions") -> BigDecimal(Math.round(value))
            column in PERCENTAGES -> BigDecimal(value).setScale(2, RoundingMode.HALF_UP)
            column in setOf("revenue", "cost", "profit", "advertiserCost") || column.startsWith("customRevenue") ->
                BigDecimal(value).setScale(2, RoundingMode.HALF_UP)
            else -> BigDecimal(value).setScale(4, RoundingMode.HALF_UP)
        }

        /** Text search: case-insensitive, "*" matches anything; without "*" the text may be anywhere in the name. */
        fun wildcard(text: String): Regex = Regex(text.split("*").joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE)

        fun sameTargets(targets: List<StubDspTarget>, wanted: Map<String, String>) =
            targets.size == wanted.size && targets.all { wanted[it.key] == it.value }
    }
}
