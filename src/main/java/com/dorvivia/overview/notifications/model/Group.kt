/*
 * Lists the groups that notifications or settings can be sorted into.
 */
package com.dorvivia.overview.notifications.model

enum class Group {
    ACCOUNT,
    TRACKING,
    SERVICE,
    DSP
}
