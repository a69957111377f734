/*
 * Request body for updatePreferenceForCategory, pairing a category with its value; either may be
 * null.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.PreferenceValue

data class ApiUserPreference(val category: Category?, val value: PreferenceValue?)
