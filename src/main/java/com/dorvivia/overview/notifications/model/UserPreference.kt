/*
 * Associates one notification category with its enabled or disabled value.
 */
package com.dorvivia.overview.notifications.model

data class UserPreference(
    val category: Category,
    val value: PreferenceValue
)
