/*
 * Maps a category preference received from the API into the model. A missing category or value
 * throws NullPointerException, while missing or unmappable details become null.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.CategoryPreferences
import com.dorvivia.overview.notifications.model.PreferenceValue

data class ApiCategoryPreferences(
        val category: Category?,
        val value: PreferenceValue?,
        val details: ApiCategoryPreferencesDetails?
) {
    fun toModel(): CategoryPreferences {
        return CategoryPreferences(
                category ?: throw NullPointerException(),
                value ?: throw NullPointerException(),
                try {
                    details?.toModel()
                } catch (e: Exception) {
                    null
                }
        )
    }
}
