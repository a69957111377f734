/*
 * Two-state setting, enabled or disabled, that a user preference holds.
 */
package com.dorvivia.overview.notifications.model

enum class PreferenceValue {
    ENABLED,
    DISABLED
}
