/*
 * Converts the preferences response into its model form, dropping entries that fail to convert.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.CategoryPreferences
import com.dorvivia.overview.notifications.model.PreferenceListPayload

import timber.log.Timber

data class ApiPreferenceListPayload(
    val preferences: List<ApiCategoryPreferences>? = emptyList()
) {
    fun toModel(): PreferenceListPayload = PreferenceListPayload(preferences = preferences?.mapNotNull {
        // Each failure is logged through Timber and skipped, and a null list becomes an empty one.
        runCatching {
            it.toModel()
        }.onFailure(Timber::e).getOrNull()
    } ?: emptyList())
}
