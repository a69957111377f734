/*
 * Pairs one category with its preference value and optional details.
 */
package com.dorvivia.overview.notifications.model

data class CategoryPreferences(
    val category: Category,
    val value: PreferenceValue,
    val details: CategoryPreferencesDetails?
)
