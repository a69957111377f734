/*
 * Works out which GroupBy dimensions a report can still be grouped by, given the active filters,
 * the client's user types and the custom variables that are defined. Grouping rules are read once,
 * at construction, from a raw config and turned into GroupingConfig entries. Configs with a single
 * required filter are also indexed by that filter. Each query goes through groupingsForFilters,
 * which derives the effective user types, filters the configs and builds a tree of items and
 * submenus. It then sorts the tree by enum ordinal and replaces submenus that hold one child with
 * that child. availableGroupings flattens that tree into a list, while defaultCategory and
 * nextDefaultCategory take its first entry.
 */
package com.dorvivia.overview.backend.groupings

import com.dorvivia.overview.model.campaigns.CampaignType
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.MenuMetaCategory
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.groupingSelector.GroupByItem
import com.dorvivia.overview.sharedUi.groupingSelector.GroupByMenu
import timber.log.Timber

class AvailableGroupByFilter(configReader: GroupByConfigReader) {

    enum class UserType {
        affiliate,
        dsp
    }

    /**
     * Template menus, one per GroupBy that has a submenuIdentifier, keyed by string
     * representation; the tree builder copies them with fresh subcategory lists, so these
     * templates are not filled in.
     */
    private val emptySubmenus = GroupBy.values()
            .filter { it.submenuIdentifier != null }
            .map { GroupByMenu.fromGroupBy(it) }
            .associateBy { it.stringRepresentation }

    /**
     * The config is read inside the constructor, so configReader must be able to read its assets
     * when this class is created.
     */
    private val allGroupings: List<GroupingConfig> = mapGroupingConfig(configReader.readRawConfigFromAssets())

    /**
     * Only configs with exactly one required filter are indexed here; this is the shortcut base
     * used when exactly one filter is active.
     */
    private val allGroupingsByRequiredFilter: Map<GroupBy, List<GroupingConfig>> = allGroupings
            .filter { it.requiredFilters.size == 1 }
            .groupBy { it.requiredFilters.first() }

    fun availableGroupings(criteria: Criteria, client: Client?, variables: List<CustomVariableResource>): List<GroupBy> {
        return flatCategories(groupingsForFilters(criteria, client, variables))
    }

    private fun defineAllowedGroupings(effectiveUserTypes: Set<UserType>, usedFilters: List<GroupBy>, variables: List<CustomVariableResource>): Map<GroupBy, List<GroupingConfig>> {
        // With exactly one filter that some config requires, only those configs are candidates, so
        // configs with no required filters drop out; for example, filters [campaign] keeps only
        // configs requiring {campaign}.
        val baseGroupings = if (usedFilters.size == 1 && usedFilters.last() in allGroupingsByRequiredFilter.keys)
            allGroupingsByRequiredFilter[usedFilters.last()] ?: listOf()
        else allGroupings

        // An entry survives if it matches a user type or has none, and if its required filters are
        // all in use. It must also not group by a filter already applied. Entries marked
        // excludeWithDifferentThanRequired also need the same filter count: required {campaign}
        // with filters [campaign, country] gives 1 ≠ 2, so that entry is dropped.
        return baseGroupings
                .filterOutNotDefinedVariables(variables)
                .filter { entry ->
                    effectiveUserTypes.any { entry.userTypes.contains(it) } || entry.userTypes.isEmpty()
                }.filter { entry ->
                    !(entry.excludeWithDifferentThanRequired == true && usedFilters.size != entry.requiredFilters.size)
                }.filter { entry ->
                    entry.requiredFilters.isEmpty() || usedFilters.containsAll(entry.requiredFilters)
                }.filter { entry ->
                    entry.groupBy !in usedFilters
                }
                .groupBy { it.groupBy }
    }


    /**
     * Items yield their own groupBy and menus yield their children's; any other MenuMetaCategory
     * kind is skipped.
     */
    private fun flatCategories(available: List<MenuMetaCategory>) = available.mapNotNull {
        when (it) {
            is GroupByItem -> listOf(it.groupBy)
            is GroupByMenu -> it.subCategories.map { it.groupBy }
            else -> null
        }

    }.flatten()

    /**
     * A menu with exactly one child is replaced by that child; menus with zero or several children
     * stay as they are.
     */
    private fun flatterSingleItemSubmenu(categories: List<MenuMetaCategory>) = categories.map {
        (it as? GroupByMenu)?.let {
            when (it.subCategories.size) {
                1 -> it.subCategories.last()
                else -> it
            }
        } ?: it
    }


    /**
     * Expects a non-empty list, since first() throws otherwise; for a leading menu the last child
     * is taken, and any other kind falls back to campaign.
     */
    private fun getValidFirst(available: List<MenuMetaCategory>) = when (val first = available.first()) {
        is GroupByItem -> first.groupBy
        is GroupByMenu -> first.subCategories.last().groupBy
        else -> GroupBy.campaign
    }

    fun defaultCategory(criteria: Criteria, client: Client?, variables: List<CustomVariableResource>): GroupBy {
        return getValidFirst(groupingsForFilters(criteria, client, variables))
    }

    fun nextDefaultCategory(row: ReportRow, criteria: Criteria, client: Client?, variables: List<CustomVariableResource>): GroupBy {
        // The row's entity type is appended as an extra filter, so the next drill-down level
        // cannot group by it again; the row's campaign type takes precedence over the root
        // campaign's.
        val filtersAndDimension = (criteria.filters.list.map { it.filter } + row.entityType).filterNotNull()
        return getValidFirst(groupingsForFilters(filtersAndDimension, client,
                row.type
                        ?: criteria.filters.rootCampaign?.type, variables))
    }

    /**
     * Each grouping goes under the submenu named by the first of its configs that sets inSubmenu;
     * menus are matched by string representation, so several groupings share one menu.
     */
    private fun joinAllowedGroupingsInCategoriesTree(allowedGroupings: Map<GroupBy, List<GroupingConfig>>): ArrayList<MenuMetaCategory> {
        val rootTreeCategories = ArrayList<MenuMetaCategory>()
        for ((key, value) in allowedGroupings) {
            val inSubmenu = value.firstOrNull { it.inSubmenu != null }?.inSubmenu
            if (inSubmenu != null) {
                val existingMenuItem = rootTreeCategories.firstOrNull {
                    (it as? GroupByMenu)?.stringRepresentation == inSubmenu.stringRepresentation
                } as? GroupByMenu
                if (existingMenuItem != null) {
                    existingMenuItem.subCategories.add(GroupByItem(key))
                } else {
                    rootTreeCategories.add(inSubmenu.copy(subCategories = ArrayList(listOf(GroupByItem(key)))))
                }
            } else {
                rootTreeCategories.add(GroupByItem(key))
            }
        }
        return rootTreeCategories
    }

    /**
     * Sorts in place: top-level entries by GroupBy ordinal, or by groupByOrdinal for menus, then
     * each menu's children by ordinal.
     */
    private fun sortCategories(categories: ArrayList<MenuMetaCategory>) {
        if (categories.size > 1) {
            categories.sortBy {
                when (it) {
                    is GroupByItem -> it.groupBy.ordinal
                    is GroupByMenu -> it.groupByOrdinal
                    else -> 0
                }
            }
        }

        categories.forEach {
            if (it is GroupByMenu && it.subCategories.size > 1) {
                it.subCategories.sortBy { it.groupBy.ordinal }
            }
        }
    }

    fun groupingsForFilters(criteria: Criteria, client: Client?, variables: List<CustomVariableResource>): List<MenuMetaCategory> {
        val respondentEntities = criteria.filters.list.map { it.filter }
        val rootCampaign = criteria.filters.rootCampaign
        return groupingsForFilters(respondentEntities, client, rootCampaign?.type, variables)
    }

    private fun groupingsForFilters(usedFilters: List<GroupBy>, client: Client?, rootCampaignType: CampaignType?, campaignCustomVariables: List<CustomVariableResource>): List<MenuMetaCategory> {
        // The dsp type applies only to DSP clients, and only if the root campaign is DSP or no
        // campaign filter is active. A DSP client filtering by a campaign of another type gets no
        // dsp groupings. A null client gets no user types.
        val isDspUser = (rootCampaignType == CampaignType.DSP || GroupBy.campaign !in usedFilters) && client?.isDspUser == true
        val isAffiliateUser = client?.isAffiliateUser == true
        val effectiveUserTypes = HashSet<UserType>().apply {
            if (isDspUser) add(UserType.dsp)
            if (isAffiliateUser) add(UserType.affiliate)
        }

        Timber.d("Producing available groupings for: filters[${usedFilters.joinToString { it.toString() }}] client types: $effectiveUserTypes campaign type:$rootCampaignType")

        return defineAllowedGroupings(effectiveUserTypes, usedFilters, campaignCustomVariables)
                .run {
                    joinAllowedGroupingsInCategoriesTree(this)
                }.apply {
                    sortCategories(this)
                }.let {
                    flatterSingleItemSubmenu(it)
                }
    }


    /**
     * Config names are matched against each GroupBy's string representation; an unknown inSubmenu
     * name yields null, placing the grouping at the root.
     */
    private fun mapGroupingConfig(rawItems: Array<GroupingGsonConfig>): List<GroupingConfig> {
        val groupBySet = GroupBy.values().associate { it.getStringRepresentation() to it }
        return rawItems.mapNotNull { rawConfig ->
            val groupBy = groupBySet[rawConfig.groupBy].also {
                if (it == null) {
                    Timber.d("Unknown GroupBy in config: ${rawConfig.groupBy}")
                    // Leaving mapNotNull with null drops the config entry with the unknown
                    // groupBy.
                    return@mapNotNull null
                }
            }!!

            // Unknown required filters are silently skipped
            val requiredFilters = rawConfig.requiredFilters?.map { groupBySet[it] }?.filterNotNull()?.toSet() ?: emptySet()

            GroupingConfig(
                    requiredFilters = requiredFilters,
                    groupBy = groupBy,
                    inSubmenu = rawConfig.inSubmenu?.let { emptySubmenus[it] },
                    userTypes = rawConfig.requiredUserType ?: emptyList(),
                    excludeWithDifferentThanRequired = rawConfig.excludeWithDifferentThanRequired == true
            )
        }
    }

    // Keeps custom variable groupings only for variables that are actually defined
    fun List<GroupingConfig>.filterOutNotDefinedVariables(customVariables: List<CustomVariableResource>): List<GroupingConfig> {
        // Custom variable groupings are recognised by enum name; one is kept when some variable's
        // index ends its name, e.g. customVariable3 with index 3.
        val regularGroupings = asSequence().filter { !it.groupBy.name.contains("customVariable") }.toList()
        val definedCustomVariables = asSequence()
                .filter { it.groupBy.name.contains("customVariable") }
                .filter { grouping -> customVariables.any { grouping.groupBy.name.endsWith(it.index.toString()) } }
                .toList()

        return regularGroupings + definedCustomVariables
    }

    /**
     * Raw config entry; its null fields get defaults in mapGroupingConfig: no required filters, no
     * user types, no submenu and false.
     */
    data class GroupingGsonConfig(val requiredFilters: List<String>?, val groupBy: String, val inSubmenu: String?, val requiredUserType: List<UserType>?, val excludeWithDifferentThanRequired: Boolean?)

    /**
     * Resolved form of a config entry, with GroupBy values and menu templates in place of names.
     */
    data class GroupingConfig(val requiredFilters: Set<GroupBy>, val groupBy: GroupBy, val inSubmenu: GroupByMenu?, val userTypes: List<UserType>, val excludeWithDifferentThanRequired: Boolean)
}
