/*
 * Keeps bookmarks and recently opened report criteria for the current user, holding no state of
 * its own. Every read goes to UserPresets, and every write builds a new list and assigns it back
 * through the matching UserPresets setter. cacheCriteria creates recent entries, stamping each
 * with the current time as both id and last-opened date. The update, remove and lookup methods
 * then find entries by that id. The criteria-matching lookups let callers reuse an entry that
 * differs only in its global criteria.
 */
package com.dorvivia.overview.storage

import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.RecentReport
import org.threeten.bp.LocalDateTime

class CriteriaVault(private val userPresets: UserPresets) {

	fun getBookmark(name: String): Bookmark? {
		return bookmarks.find { it.name == name }
	}

	var bookmarks: List<Bookmark>
		get() = userPresets.bookmarks
		set(value) {
			userPresets.bookmarks = value
		}

	/**
	 * Storage keeps up to 21 entries, but only the 7 with the latest lastOpenedDate are exposed
	 * here, and the stored order is left untouched.
	 */
	val recentReports: List<RecentReport>
		get() = userPresets.recentReports
			.sortedByDescending { it.lastOpenedDate }
			.take(RECENT_REPORTS_VISIBLE_ITEMS_COUNT)

	fun cacheCriteria(criteria: Criteria): RecentReport {

		val recentReport = RecentReport(
			id = System.currentTimeMillis(),
			criteria = criteria,
			lastOpenedDate = LocalDateTime.now()
		)

		// With 21 entries stored, adding one makes 22; sorting newest first and taking 21 drops
		// whichever entry has the oldest lastOpenedDate.
		userPresets.recentReports = (userPresets.recentReports + recentReport)
			.sortedByDescending { it.lastOpenedDate }
			.take(RECENT_REPORTS_PERSISTED_ITEMS_COUNT)

		return recentReport
	}

	fun getCriteria(id: Long): RecentReport? = userPresets.recentReports.find { it.id == id }

	fun removeCriteria(id: Long) {
		userPresets.recentReports = userPresets.recentReports.filter { it.id != id }
	}

	/**
	 * A null argument keeps that field's existing value. An unmatched id leaves every entry as it
	 * was, but the list is still written back.
	 */
	fun updateCriteria(id: Long, criteria: Criteria? = null, lastOpenedDate: LocalDateTime? = null) {
		userPresets.recentReports = userPresets.recentReports.map {
			if (it.id == id) {
				it.copy(
					criteria = criteria ?: it.criteria,
					lastOpenedDate = lastOpenedDate ?: it.lastOpenedDate
				)
			} else {
				it
			}
		}
	}


	/**
	 * Each stored criteria has its global part replaced by the argument's before comparing, so
	 * entries that differ only in global criteria still match.
	 */
	fun getRecentReportsForCriteriaIgnoringGlobal(criteria: Criteria): List<RecentReport> =
		userPresets.recentReports
			.filter { it.criteria.withGlobalCriteria(criteria.globalCriteria) == criteria }

	fun getIdByCriteriaIgnoringGlobal(criteria: Criteria): Long? =
		userPresets.recentReports
			.firstOrNull { it.criteria.withGlobalCriteria(criteria.globalCriteria) == criteria }
			?.id

	companion object {
		const val RECENT_REPORTS_VISIBLE_ITEMS_COUNT = 7
		const val RECENT_REPORTS_PERSISTED_ITEMS_COUNT = 21
	}
}
