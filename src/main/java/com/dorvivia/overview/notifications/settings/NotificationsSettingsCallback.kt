/*
 * Settings screen callback: a category's switch change plus a tap on the custom notifications
 * entry.
 */
package com.dorvivia.overview.notifications.settings

interface NotificationsSettingsCallback : PreferencesAdapter.CategoryPreferenceItemCallback {
    fun onCustomNotificationsClick()
}
