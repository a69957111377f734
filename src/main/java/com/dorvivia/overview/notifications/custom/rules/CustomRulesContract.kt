/*
 * The contract a rules screen offers to the code that drives it: shared mutable state, its view
 * model, display and error display, the entity it was opened for if any, and two UI callbacks,
 * plus a coroutine job.
 */
package com.dorvivia.overview.notifications.custom.rules

import android.arch.lifecycle.LifecycleOwner
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.Entity

interface CustomRulesContract : JobHolder {
    var state: CustomRulesState
    val viewModel: CustomRulesViewModel
    val display: CustomRulesDisplay
    val lifecycleOwner: LifecycleOwner
    val entity: Entity?
    val errorDisplay: ErrorDisplay
    fun updateLimits(actual: Int, limit: Int)
    fun openRuleEditActivity(customNotification: CustomNotification? = null, originEntity: Entity? = null)
}
