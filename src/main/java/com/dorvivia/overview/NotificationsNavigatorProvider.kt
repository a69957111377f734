/*
 * Supplies the Navigator binding by constructing a NotificationsNavigator on each provide call,
 * with the return type narrowed to that class.
 */
package com.dorvivia.overview

import com.beltenex.needle.Provider
import com.dorvivia.overview.notifications.NotificationsNavigator
import com.dorvivia.overview.notifications.service.Navigator

class NotificationsNavigatorProvider : Provider<Navigator>() {

    override fun provide(): NotificationsNavigator {
        return NotificationsNavigator()
    }
}
