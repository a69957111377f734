/*
 * Declares feature-flag lookups keyed by each enum constant's string; callers may pass a default,
 * which is false when omitted.
 */
package com.dorvivia.overview.core

interface BusinessToggles {
    enum class Flag(val flag: String) {
        NOTIFICATIONS("business.notifications"),
        CUSTOM_NOTIFICATIONS("business.notification-custom"),
        TRACKING("business.mobile.tracking-enabled")
    }

    fun isFlagEnabled(flag: Flag, defaultValue: Boolean = false): Boolean
}
