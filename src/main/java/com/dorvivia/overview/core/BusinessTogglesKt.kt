/*
 * Adds flag helpers: notifications default to enabled, and custom notifications need both their
 * own flag and notifications enabled.
 */
@file:JvmName("BusinessTogglesKt")

package com.dorvivia.overview.core

fun BusinessToggles.notificationsEnabled() =
    isFlagEnabled(BusinessToggles.Flag.NOTIFICATIONS, true)

fun BusinessToggles.customNotificationsEnabled() =
    notificationsEnabled() && isFlagEnabled(BusinessToggles.Flag.CUSTOM_NOTIFICATIONS)
