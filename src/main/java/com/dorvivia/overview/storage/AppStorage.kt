/*
 * Declares a store of mutable app state behind property getters and setters: session credentials,
 * cached account data, per-key report settings, dashboard and widget setup, and assorted flags and
 * timestamps. Implementations decide how each value is kept, and the interface only fixes names
 * and types. The Defaults object supplies starting values. INITIAL_CRITERIA is derived from
 * INITIAL_GLOBAL_CRITERIA, so a fresh report and the global settings begin with the same time
 * range and ordering.
 */
package com.dorvivia.overview.storage

import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GlobalCriteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.FeaturesResource
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfilePreferences
import com.dorvivia.overview.model.profile.RecentReport
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.OrderByDirection
import com.dorvivia.overview.model.reports.Visibility
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRangeType
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import com.dorvivia.overview.widget.WidgetConfigurationList

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalDateTime

interface AppStorage {

    var token: String?
    var lastLogin: String?

    var lastUserConfigRefresh: LocalDateTime

    /**
     * Each of these maps holds one list per String key. Map is read-only, so changing one key's
     * list means assigning a whole new map to the property.
     */
    var tagsToClientMap: Map<String, List<String>>
    var storedClient: Client?
    var storedProfile: Profile?
    var bookmarksToClientmap: Map<String, List<Bookmark>>
    var visibleColumnsToClientMap: Map<String, List<Column>>
    var dashboardColumnsToClientMap: Map<String, List<Column>>
    var dashboardChartColumnsToClientMap: Map<String, List<Column>>
    var customVariablesConfigToClientmap: Map<String, List<CustomVariableResource>>
    var recentToClientmap: Map<String, List<RecentReport>>
    var customConversionConfigToClientMap: Map<String, List<CustomConversionsConfig>>
    /**
     * Unlike its neighbours, this map's values are ArrayList, so a list read from it can be
     * changed in place.
     */
    var allColumnsWithUserOrderClientMap: Map<String, ArrayList<Column>>

    var features: FeaturesResource?
    var widgetList: WidgetConfigurationList

    var globalCriteria: GlobalCriteria

    var profilePreferences: ProfilePreferences?

    var columns: List<Column>

    /**
     * Nullable; when set, creationDate records when the held timezone list was made.
     */
    var storedTimezoneList: StoredTimezones?
    var plan: Billing.Subscription.Plan?

    var schemeId: Int
    var testConfiguration: Boolean

    var firstLaunchTime: LocalDateTime?

    // storage for seen surveys
    var seenSurveys: List<String>

    var lastDisplayedNewsItemHashCode: Int?

    var accessId: String?
    var accessKey: String?

    data class StoredTimezones(
            val creationDate: ZonedDateTime,
            val tzList: List<StoredTimezoneItem>
    )

    data class StoredTimezoneItem(
            val name: String, val offset: Int, val code: String
    )

    object Defaults {
        val DEFAULT_COLUMNS = listOf(Column.visits, Column.profit)
        val DEFAULT_PRIMARY_COLUMNS = listOf(Column.revenue, Column.cost, Column.profit, Column.roi)
        // Six columns, a superset of both DEFAULT_PRIMARY_COLUMNS and DEFAULT_COLUMNS.
        val DEFAULT_DASHBOARD_COLUMNS = listOf(
                Column.visits, Column.clicks, Column.cost, Column.revenue, Column.profit, Column.roi
        )

        val DEFAULT_WIDGET_LIST = WidgetConfigurationList(emptyList<StoredWidgetConfiguration>())

        // Starts with today's range, sorted by revenue in descending order.
        val INITIAL_GLOBAL_CRITERIA = GlobalCriteria(
                StandardTimeRange(TimeRangeType.Today), Column.revenue, OrderByDirection.desc)

        // Reads time range and ordering from INITIAL_GLOBAL_CRITERIA, so it must stay declared
        // after it, because object properties initialise in order. It groups by campaign and uses
        // ALL visibility.
        val INITIAL_CRITERIA = Criteria(
                INITIAL_GLOBAL_CRITERIA.timeRange, INITIAL_GLOBAL_CRITERIA.orderBy, INITIAL_GLOBAL_CRITERIA.orderDirection,
                listOf(GroupBy.campaign), Visibility.ALL)

        val DEFAULT_CONVERSION_TIME_MODE = ProfilePreferences.ReportPreferences.ConversionRegistrationTime.VISIT
        // Fallback zone is UTC.
        val DEFAULT_ZONE_ID: ZoneId = ZoneId.of("UTC")
    }

    companion object {
        /**
         * Compile-time constant reachable as AppStorage.CURRENT_SCHEME_ID without an instance.
         */
        const val CURRENT_SCHEME_ID = 103
    }
}
