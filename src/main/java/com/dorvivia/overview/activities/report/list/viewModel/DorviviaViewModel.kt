/*
 * Declares the contract for a paged list view model over items of type T. Callers start a load
 * with firstBatch for a Criteria, ask for more with nextBatch, check hasMore, and observe results
 * through the LiveData fields. Errors, refresh state and loading starts are reported through the
 * assignable callbacks.
 */
package com.dorvivia.overview.activities.report.list.viewModel

import android.arch.lifecycle.MutableLiveData
import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.model.reports.Report

interface DorviviaViewModel<T : Any>: JobHolder {
    var clientId: String
    var onError: (Throwable, Boolean) -> Unit
    var onRefreshStateChanged: (Boolean) -> Unit
    var loadingStarted: (Boolean) -> Unit

    var loadedCriteria: Criteria?
    val lastReport: MutableLiveData<Report?>
    val customVariables: MutableLiveData<List<CustomVariableResource>>
    val items: List<T>
    val itemsLiveData: MutableLiveData<List<T>>
    val hasMore: Boolean
    fun get(pos: Int): T
    fun firstBatch(criteria: Criteria)
    /**
     * appendData defaults to true, so a bare nextBatch() call passes true.
     */
    fun nextBatch(appendData: Boolean = true)
    fun retry()

    fun refreshExistingEntities()
    fun updateEntities(updated: List<ActionableListItem>)
    fun updateEntities(updated: ActionableListItem)
    fun clearAllData()
}
