/*
 * Lists what the selector's host exposes: display, search presenter, error display, incoming
 * params, replaceable state and finishing with result params. Job holding and injection come from
 * the parent interfaces.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.sharedUi.searchBar.SearchBarPresenter

interface EntitiesSelectorContract : JobHolder, ApplicationInjected {

    val display: EntitiesSelectorDisplay

    fun finishThis(params: EntitiesSelectionActivityParams)

    var state: EntitiesSelectionActivityState

    val errorDisplay: ErrorDisplay

    val params: EntitiesSelectionActivityParams

    val searchPresenter: SearchBarPresenter
}
