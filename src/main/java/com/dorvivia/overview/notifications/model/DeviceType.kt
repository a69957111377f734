/*
 * Enumerates exactly three device kinds: IOS, ANDROID and WEB.
 */
package com.dorvivia.overview.notifications.model

enum class DeviceType {
    IOS, ANDROID, WEB
}
