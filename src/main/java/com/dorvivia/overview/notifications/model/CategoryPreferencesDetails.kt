/*
 * Holds a required title and an optional, nullable subtitle for category preferences.
 */
package com.dorvivia.overview.notifications.model

data class CategoryPreferencesDetails(
    val title: String,
    val subtitle: String?
)
