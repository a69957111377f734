/*
 * Bundles a device token with its device type and device info.
 */
package com.dorvivia.overview.notifications.model

data class DevicePayload(
    val token: String,
    val deviceType: DeviceType,
    val deviceInfo: DeviceInfo
)
