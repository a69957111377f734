/*
 * Wraps a list of per-category preferences as one payload object.
 */
package com.dorvivia.overview.notifications.model

data class PreferenceListPayload(
    val preferences: List<CategoryPreferences>
)
