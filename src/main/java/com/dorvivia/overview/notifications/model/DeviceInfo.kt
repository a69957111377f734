/*
 * Optional OS and browser names and versions, each defaulting to null.
 */
package com.dorvivia.overview.notifications.model

data class DeviceInfo(
    val osName: String? = null,
    val osVersion: String? = null,
    val browserName: String? = null,
    val browserVersion: String? = null
)
