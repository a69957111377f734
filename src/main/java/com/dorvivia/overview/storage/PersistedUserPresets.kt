/*
 * Implements UserPresets by storing each setting in an AppStorage map keyed by the current
 * client's id. When no client is stored, the key "default" is used. Getters read the current
 * client's entry; when it is missing they log a warning through Timber and return a fallback list.
 * Setters build a new map with only that client's entry added or replaced and assign the whole map
 * back to storage. The client id is read again on every access, so changing the stored client
 * changes what every property returns and where it writes.
 */
package com.dorvivia.overview.storage

import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.DetailAndListColumns
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.RecentReport
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.CustomVariableResource
import timber.log.Timber

class PersistedUserPresets(private val storage: AppStorage) : UserPresets {

	/**
	 * Recomputed on each access rather than cached, so it always follows storage.storedClient.
	 */
	private val currentClientId: String
		get() {
			val storedClient: Client? = storage.storedClient
			return storedClient?.id ?: "default"
		}

	/**
	 * Used as the getOrElse fallback, so the warning is logged only when the current client has no
	 * entry.
	 */
	private fun <T> emptyListWithErrorMessage(errorMessage: String): List<T> {
		Timber.w(errorMessage)
		return emptyList()
	}

	private fun <T> defaultWithErrorMessage(errorMessage: String, value: T): T {
		Timber.w(errorMessage)
		return value
	}

	override var visibleColumns: List<Column>
		get() = storage.visibleColumnsToClientMap.getOrElse(currentClientId, {
			defaultWithErrorMessage("List columns not fount", AppStorage.Defaults.DEFAULT_PRIMARY_COLUMNS)
		})
		set(value) {
			// Adding a Pair to a map gives a new map in which this client's value replaces any old
			// one and other clients' entries are kept. The whole map is then assigned back.
			storage.visibleColumnsToClientMap = storage.visibleColumnsToClientMap + Pair(currentClientId, value)
		}

	override var dashboardColumns: List<Column>
		get() = storage.dashboardColumnsToClientMap.getOrElse(currentClientId, {
			defaultWithErrorMessage("Detail columns not found", AppStorage.Defaults.DEFAULT_DASHBOARD_COLUMNS)
		})
		set(value) {
			storage.dashboardColumnsToClientMap = storage.dashboardColumnsToClientMap + Pair(currentClientId, value)
		}

	override var dashboardChartColumns: List<Column>
		get() = storage.dashboardChartColumnsToClientMap.getOrElse(currentClientId, {
			// On a miss this falls back to the general default columns, not the dashboard defaults
			// used above.
			defaultWithErrorMessage("Detail columns not found", AppStorage.Defaults.DEFAULT_COLUMNS)
		})
		set(value) {
			storage.dashboardChartColumnsToClientMap = storage.dashboardChartColumnsToClientMap + Pair(currentClientId, value)
		}

	/**
	 * On a miss this returns a fresh ArrayList copied from allAvailableColumns, with no warning
	 * logged, so changes to the returned list do not reach that shared source.
	 */
	override var allColumnsByUserOrder: ArrayList<Column>
		get() = storage.allColumnsWithUserOrderClientMap.getOrElse(currentClientId) {
			ArrayList(DetailAndListColumns.allAvailableColumns)
		}
		set(value) {
			storage.allColumnsWithUserOrderClientMap = storage.allColumnsWithUserOrderClientMap + Pair(currentClientId, value)
		}

	override var bookmarks: List<Bookmark>
		get() = storage.bookmarksToClientmap.getOrElse(currentClientId, {
			emptyListWithErrorMessage("Bookmarks not found")
		})
		set(value) {
			storage.bookmarksToClientmap = storage.bookmarksToClientmap + Pair(currentClientId, value)
		}

	override var recentReports: List<RecentReport>
		get() = storage.recentToClientmap.getOrElse(currentClientId, {
			emptyListWithErrorMessage("Cached Report Criteria not found")
		})
		set(value) {
			storage.recentToClientmap = storage.recentToClientmap + Pair(currentClientId, value)
		}

	override var tags: List<String>
		get() = storage.tagsToClientMap.getOrElse(currentClientId, {
			emptyListWithErrorMessage("Tags not found")
		})
		set(value) {
			storage.tagsToClientMap = storage.tagsToClientMap + Pair(currentClientId, value)
		}

	override var customVariables: List<CustomVariableResource>
		get() = storage.customVariablesConfigToClientmap.getOrElse(currentClientId, {
			emptyListWithErrorMessage("Custom variables not found")
		})
		set(value) {
			storage.customVariablesConfigToClientmap = storage.customVariablesConfigToClientmap + Pair(currentClientId, value)
		}

	override var customConversionsConfig: List<CustomConversionsConfig>
		get() = storage.customConversionConfigToClientMap.getOrElse(currentClientId, {
			emptyListWithErrorMessage("Custom conversions not found")
		})
		set(value) {
			storage.customConversionConfigToClientMap = storage.customConversionConfigToClientMap + Pair(currentClientId, value)
		}
}
