/*
 * Brings stored data up to scheme version 103 by running each version step after the stored one in
 * order, then recording 103 as the current version.
 */
package com.dorvivia.overview.storage

import android.util.Log

class StorageMigrations(val storage: AppStorage) {

	fun migrateStorage() {
		// 103 is the current storage scheme version
		val currentSchemeId = storage.schemeId
		if (currentSchemeId != 103) {
			// A stored scheme of 23 runs steps 24 through 103, but only steps 24 and 103 change
			// any data.
			for (schemeId in currentSchemeId + 1..103) {
				runMigration(schemeId)
			}
			storage.schemeId = 103
		}
	}

	private fun runMigration(version: Int) {
		val haveToLogMigration = when (version) {
			24 -> {
				storage.columns = AppStorage.Defaults.DEFAULT_COLUMNS
				true
			}
			// Step 103 clears the saved recent reports for all clients.
			103 -> {
				storage.globalCriteria = AppStorage.Defaults.INITIAL_GLOBAL_CRITERIA
				storage.recentToClientmap = emptyMap()
				true
			}
			else -> false
		}

		if (haveToLogMigration) {
			Log.w("StorageMigration", "Ran migration to version $version")
		}
	}

}
