/*
 * Events raised by condition rows and the add row of the form.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

interface RuleConditionCallback {
    fun onDelete(condition: Condition)
    fun onConditionClick(condition: Condition)
    fun onAddNewClicked()
}
