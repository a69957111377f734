/*
 * Maps API preference details to the model, throwing NullPointerException when title is null;
 * subtitle may stay null.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.CategoryPreferencesDetails

data class ApiCategoryPreferencesDetails(
        val title: String?,
        val subtitle: String?
) {
    fun toModel(): CategoryPreferencesDetails {
        return CategoryPreferencesDetails(
                title ?: throw NullPointerException(),
                subtitle
        )
    }
}
