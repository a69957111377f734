/*
 * Turns a saved bookmark string into a report Criteria, or null when it cannot.
 * getCriteriaFromBookmark parses the string as a URI, takes groupings from the path and other
 * settings from query parameters, and builds structured filters through prepareFilters. Optional
 * values pass through safeRead, which substitutes a default. Any other exception, such as an
 * unknown filter name or a non-numeric reportDataType, yields null.
 */
package com.dorvivia.overview.storage

import android.net.Uri

import com.dorvivia.overview.model.campaigns.CampaignType
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.ReportFilter
import com.dorvivia.overview.model.reports.ReportFilters
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.CustomDateRange
import com.dorvivia.overview.model.time.LocalDateRange
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRange
import com.dorvivia.overview.model.time.TimeRangeType

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.LocalDateTime

import timber.log.Timber

internal object BookmarkTranslator {

    private fun prepareFilters(uri: Uri): ReportFilters {
        val queryParameterNames = uri.queryParameterNames

        // each filter comes as a "filterN" / "filterNValue" pair
        val numberOfFilterNames = queryParameterNames.count { it.startsWith("filter") }
        // The free-text "filter" parameter also matches the prefix, and integer halving drops it.
        // For example, filter1, filter1Value and filter give 3 / 2 = 1 pair.
        val numberOfFilters = numberOfFilterNames / 2

        val filters = mutableListOf<ReportFilter>()

        for (i in 1..numberOfFilters) {
            val filterName = uri.getQueryParameter("filter$i") ?: ""
            // A name GroupBy cannot resolve makes this throw. getCriteriaFromBookmark then returns
            // null.
            val filter = GroupBy.fromStringRepresentation(filterName)!!

            val filterValue = uri.getQueryParameter("filter${i}Value") ?: ""

            val reportFilter = ReportFilter(filter, filterValue)
            filters.add(reportFilter)
        }

        // A non-numeric value throws and fails the whole bookmark. A missing or unlisted number
        // leaves type null.
        val reportType = uri.getQueryParameter("reportDataType")?.toInt()
        val type = when(reportType) {
            0 -> CampaignType.CUSTOM
            1 -> CampaignType.DSP
            2 -> CampaignType.ZERO_PARK
            else -> null
        }

        val externalCampaignId = uri.getQueryParameter("externalCampaignId")
        // The id of the first campaign filter, if any, becomes the root row's campaign name.
        val selectedName = filters.find { it.filter == GroupBy.campaign }?.id
        val reportRow = ReportRow(
            biddableCampaign = ReportRow.BiddableCampaign(externalCampaignId = externalCampaignId),
            campaignName = selectedName,
            type = type
        )

        return ReportFilters(
            list = filters,
            rootCampaign = reportRow
        )
    }

    /**
     * Throws for an unknown range name. For a custom range, both strings must be ISO zoned
     * date-times, and only their local date and time are kept. Other types ignore from and to.
     */
    internal fun prepareTimeRange(dateRangeName: String, from: String, to: String): TimeRange {
        val type = TimeRangeType.fromDorviviaBookmarkDefinition(dateRangeName)
                ?: throw Exception("Unknown time range type : $dateRangeName")

        return when (type) {
            TimeRangeType.CustomDateRange -> {
                val fromDate = LocalDateTime.parse(from, DateTimeFormatter.ISO_ZONED_DATE_TIME)
                val toDate = LocalDateTime.parse(to, DateTimeFormatter.ISO_ZONED_DATE_TIME)

                CustomDateRange(LocalDateRange(fromDate, toDate))
            }

            else -> StandardTimeRange(type)
        }
    }

    /**
     * Logs any Exception and returns default, so one bad optional parameter keeps the rest of the
     * bookmark.
     */
    private fun <T> safeRead(read: () -> T, default: T): T {
        return try {
            read()
        } catch (e: Exception) {
            Timber.e(e, "Unable to read bookmark param")
            default
        }
    }

    /**
     * Returns null when error occurs
     */
    fun getCriteriaFromBookmark(bookmarkContent: String = ""): Criteria? {
        var criteria: Criteria? = null
        // The dummy scheme makes the first segment the host. For
        // report/campaign,offer?sortKey=cost, the host is report and the path is /campaign,offer.
        val uri = Uri.parse("scheme://" + bookmarkContent)
        if (listOf("report", "adjustments").contains(uri.host)) {
            try {
                // Unresolvable names become null and are dropped. The adjustments host appends
                // bidAdjustment, and an empty result falls back to campaign below.
                val groupBy = uri.path?.replace("/", "")
                        ?.split(",")
                        ?.map { GroupBy.fromStringRepresentation(it) }
                        ?.plus(if (uri.host == "adjustments") GroupBy.bidAdjustment else null)
                        ?.filterNotNull()

                val include = uri.getQueryParameter("include") ?: ""
                val sort = uri.getQueryParameter("sortKey") ?: ""
                val order = uri.getQueryParameter("sortDirection") ?: ""
                val searchQuery = uri.getQueryParameter("filter") ?: ""
                val dateRangeName = uri.getQueryParameter("dateRange") ?: ""
                val from = uri.getQueryParameter("from") ?: ""
                val to = uri.getQueryParameter("to") ?: ""

                // valueOf needs exact enum names, so a missing include, sortKey or sortDirection
                // falls back to ALL, revenue and desc. A bad time range falls back to today.
                criteria = Criteria(
                        groupings = if ((groupBy == null) || (groupBy.isEmpty()))
                            listOf(GroupBy.campaign) else groupBy,
                        timeRange = safeRead({ prepareTimeRange(dateRangeName, from, to) }, default = StandardTimeRange(TimeRangeType.Today)),
                        visibility = safeRead({ Visibility.valueOf(include) }, default = Visibility.ALL),
                        orderBy = safeRead({ Column.valueOf(sort) }, default = Column.revenue),
                        orderDirection = safeRead({ OrderByDirection.valueOf(order) }, default = OrderByDirection.desc),
                        filter = searchQuery,
                        filters = prepareFilters(uri)
                )
            } catch (e: Exception) {
                Timber.e(e, "Error while parsing bookmarks")
            }
        }
        // Null when the host is not report or adjustments, or when parsing threw.
        return criteria
    }
}
