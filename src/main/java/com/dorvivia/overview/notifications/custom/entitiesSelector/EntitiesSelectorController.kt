/*
 * Runs a screen where the user picks campaigns or offers, up to an optional limit, and returns the
 * picks to the caller. Screen state, display, search bar and navigation come from the delegated
 * contract, and each change copies the state and then redraws. `init()` wires the display and
 * search callbacks before loading entities. Both going back and `quit()` finish with the selected
 * entities.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.sharedUi.searchBar.SearchCallback
import com.dorvivia.overview.sharedUi.searchBar.SearchMode
import java.util.UUID

class EntitiesSelectorController(contract: EntitiesSelectorContract) :
    EntitiesSelectorContract by contract, EntitySelectorCallback, SearchCallback {
    internal val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)

    init {
        display.onNavigateBack = ::quit
    }

    private fun fetchEntities() {
        launch {
            try {
                // DSP campaigns are only requested for campaigns and are merged into the list when available
                val dspCampaignsRequest = if (params.entityType == EntityType.CAMPAIGN) {
                    portal.getDspCampaigns()
                } else {
                    null
                }
                val entities = when (params.entityType) {
                    EntityType.CAMPAIGN -> portal.getCampaigns().campaigns
                    EntityType.OFFER -> portal.getOffers().offers
                }.map { Entity(UUID.fromString(it.id), it.name, params.entityType) }.let { entities ->
                    val dspEntities = dspCampaignsRequest?.await()?.dspCampaigns
                        ?.mapNotNull { resource ->
                            resource.tracking
                                ?.campaignId
                                ?.let { id ->
                                    Entity(UUID.fromString(id), resource.name, params.entityType)
                                }
                        }
                        ?.let { dspEntities -> (entities + dspEntities).sortedBy { it.name } }
                    dspEntities ?: entities
                }
                // Sorting on a Boolean is stable, so selected entities move to the top and each
                // group keeps its name order.
                state = state.copy(allEntities = entities.sortedByDescending { it.id in state.selected })
                update(state)
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            }
        }
    }

    internal fun update(state: EntitiesSelectionActivityState) {
        updateItems(state)
        display.updateTitle(
            params.entityType,
            state.selected.size,
            params.limit ?: state.allEntities.size,
        )
    }

    private fun updateItems(state: EntitiesSelectionActivityState) {
        display.updateItems(
            items = state.allEntities
                .filter { it.name.contains(state.searchPhrase, true) || it.id in state.selected },
            selectedItems = state.selected,
        )
    }

    fun init() {
        display.init(this)
        searchPresenter.setupCallbacks(this)
        searchPresenter.searchMode = SearchMode.TEXT_ONLY

        fetchEntities()
    }

    override fun onClick(item: Entity) {
        // Without a limit, any number of entities can be selected.
        val limit = params.limit
        state = state.copy(
            selected = when {
                item.id in state.selected -> state.selected - item.id
                // With a limit of 3 and 3 already selected, clicking an unselected item shows the
                // limit error and leaves the selection unchanged.
                limit == null || state.selected.size < limit -> state.selected + item.id
                else -> {
                    errorDisplay.showErrorMessage(R.string.notifications_rule_limit_reached)
                    state.selected
                }
            }
        )
        update(state)
    }

    override fun onTextChanged(text: String) {
        state = state.copy(searchPhrase = text)
        // Only the list is redrawn, because the title depends on the selection alone.
        updateItems(state)
    }

    fun quit() {
        finishThis(
            params.copy(entities = state.allEntities.filter { it.id in state.selected }),
        )
    }

    override fun onModeChangeClick() {}

    override fun onTagCollectionChanged(tags: List<String>) {}

    fun toggleSearch() {
        // The phrase is cleared on both show and hide.
        searchPresenter.clear()
        if (searchPresenter.visible) {
            searchPresenter.hide()
        } else {
            searchPresenter.show(withKeyboard = false)
        }
    }
}
