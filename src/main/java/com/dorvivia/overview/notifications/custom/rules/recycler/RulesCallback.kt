/*
 * Receives the row actions from the rules list: create comes from the create-new row, and edit,
 * delete and toggleState come from a rule row.
 */
package com.dorvivia.overview.notifications.custom.rules.recycler

import com.dorvivia.overview.notifications.model.CustomNotification

interface RulesCallback {
    fun create()
    fun delete(customNotification: CustomNotification)
    fun toggleState(customNotification: CustomNotification)
    fun edit(customNotification: CustomNotification)
}
