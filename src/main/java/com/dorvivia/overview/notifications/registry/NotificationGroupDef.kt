/*
 * Two notification channel groups, each carrying its own group id string.
 */
package com.dorvivia.overview.notifications.registry

enum class NotificationGroupDef(val groupId: String) {
   ACCOUNT("com.dorvivia.notification.group.account"),
   PERFORMANCE("com.dorvivia.notification.group.performance")
}
