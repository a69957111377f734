/*
 * Single shared list item that marks the slot for adding a new condition.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

object AddNewCondition : ConditionRecyclerItem()
