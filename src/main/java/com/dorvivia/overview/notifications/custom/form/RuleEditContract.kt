/*
 * Declares what the rule edit form needs from its host: launch params, mutable form state, display
 * targets, and navigation to entity selection or closing the form.
 */
package com.dorvivia.overview.notifications.custom.form

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType

interface RuleEditContract: JobHolder {

    val params: RuleEditActivityParams
    var state: RuleEditState

    val display: RuleEditDisplay
    val errorDisplay: ErrorDisplay

    fun openEntitiesSelectionActivity(selected: List<Entity>, entityType: EntityType, limit: Int? = null)
    fun finishThis()
}
