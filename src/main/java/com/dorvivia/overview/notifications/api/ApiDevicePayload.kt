/*
 * Mirrors a device payload for the API layer; fromModel copies token, device type and device info
 * from the domain model unchanged.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.DeviceInfo
import com.dorvivia.overview.notifications.model.DevicePayload
import com.dorvivia.overview.notifications.model.DeviceType

data class ApiDevicePayload(
    val token: String?,
    val deviceType: DeviceType?,
    val deviceInfo: DeviceInfo
) {
    companion object {
        fun fromModel(model: DevicePayload) =
            ApiDevicePayload(
                token = model.token,
                deviceType = model.deviceType,
                deviceInfo = model.deviceInfo
            )
    }
}
