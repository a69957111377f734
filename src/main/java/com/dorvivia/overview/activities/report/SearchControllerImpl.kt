/*
 * Drives the report screen's search bar. It reads the current criteria from reportContext's live
 * data, picks among text, tag and text-only modes, and sends the user's input back to
 * reportContext as new search params. searchPresenter, reportContext and context are not defined
 * here and reach this class through SearchContract delegation. User presets and the stats reporter
 * are resolved lazily from the application locator. Presenter events only reach searchByTags,
 * searchByText and the mode toggle after registerCallbacks has run.
 */
package com.dorvivia.overview.activities.report

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId
import com.dorvivia.overview.sharedUi.searchBar.SearchCallback
import com.dorvivia.overview.sharedUi.searchBar.SearchMode.TAGS
import com.dorvivia.overview.sharedUi.searchBar.SearchMode.TEXT
import com.dorvivia.overview.sharedUi.searchBar.SearchMode.TEXT_ONLY

class SearchControllerImpl(contract: SearchContract) : SearchController, SearchContract by contract, ApplicationInjected {
    private val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * Kotlin requires picking one inherited locator explicitly; this uses the
     * ApplicationInjected one.
     */
    override val locator get() = super<ApplicationInjected>.locator

    /**
     * Acts only when criteria exist and carry search params: it shows the bar, loads preset tags
     * for suggestions, then restores the previous input. With a non-empty filter and tag search
     * allowed, the mode becomes TEXT and the filter is restored. With an empty filter it becomes
     * TAGS and the tags are restored. Without tag search and with an empty filter, the mode is
     * TEXT_ONLY and nothing is restored.
     */
    override fun initWithCriteria() {
        criteria?.let { criteria ->
            if (criteria.hasSearchParams) {
                searchPresenter.show(false)
                searchPresenter.setupSearchAdapter(userPresets.tags)
                searchPresenter.searchMode = when {
                    canSearchByTag -> if (activeText) TEXT else TAGS
                    else -> TEXT_ONLY
                }
                when {
                    activeText -> searchPresenter.setTextSearchPhrase(criteria.filter ?: "")
                    canSearchByTag -> searchPresenter.setTagSearchTags(criteria.tags ?: emptyList())
                }
            }
        }
    }

    /**
     * Runs only while the bar exists and is visible. Losing tag eligibility forces TEXT_ONLY,
     * regaining it lifts TEXT_ONLY to TEXT, and otherwise the current mode is kept. The hint is
     * refreshed because the primary grouping may have changed.
     */
    override fun onCriteriaChanged() {
        if (searchPresenter.exists && searchPresenter.visible) {
            searchPresenter.searchMode = when {
                !canSearchByTag -> TEXT_ONLY
                searchPresenter.searchMode == TEXT_ONLY -> TEXT
                else -> searchPresenter.searchMode
            }
            searchPresenter.setHint(hint)
        }
    }

    /**
     * When the presenter does not exist, the search params in reportContext are left untouched.
     */
    override fun clearSearchCriteria() {
        if (!searchPresenter.exists) return
        searchPresenter.clear()
        reportContext.removeSearchParams()
    }

    override fun registerCallbacks() {
        searchPresenter.setupCallbacks(searchCallback)
    }

    /**
     * Built once on first use, so every registerCallbacks call hands the presenter the same
     * object.
     */
    private val searchCallback by lazy {
        object : com.dorvivia.overview.sharedUi.searchBar.SearchCallback {
            override fun onTagCollectionChanged(tags: List<String>) = searchByTags(tags)
            override fun onTextChanged(text: String) = searchByText(text)
            /**
             * With tag search allowed, TEXT and TAGS swap and TEXT_ONLY moves to TAGS. Without it,
             * TAGS drops to TEXT_ONLY while TEXT and TEXT_ONLY stay as they are.
             */
            override fun onModeChangeClick() {
                searchPresenter.searchMode = when (searchPresenter.searchMode) {
                    TEXT -> if (canSearchByTag) TAGS else TEXT
                    TAGS -> if (canSearchByTag) TEXT else TEXT_ONLY
                    TEXT_ONLY -> if (canSearchByTag) TAGS else TEXT_ONLY
                }
            }
        }
    }

    /**
     * True only for a non-empty filter; null criteria or a null filter give false.
     */
    private val activeText: Boolean get() = criteria?.filter?.isEmpty()?.not() ?: false

    // Tag search is only offered for a single campaign grouping when the user has tags
    internal val canSearchByTag: Boolean
        get() {
            // Missing criteria or multi-grouping disable tag search. Otherwise the last grouping
            // must be campaign and the user must have at least one preset tag.
            return if (criteria != null && !criteria!!.isMultiGrouping) {
                val lastGroupBy = criteria?.groupings?.last()
                lastGroupBy == GroupBy.campaign && !userPresets.tags.isEmpty()
            } else
                false
        }

    private val criteria: Criteria? get() = reportContext.criteriaLiveData.value

    /**
     * Fills the wildcard name-suffix string with the primary grouping's display name, falling back
     * to campaign when criteria or the primary grouping is null.
     */
    private val hint: String
        get() {
            val searchHintHolder = context.getString(R.string.name_suffix_with_wildcard)
            return searchHintHolder.format(context.getString((criteria?.primaryGrouping ?: GroupBy.campaign).nameResId))
        }

    /**
     * Tag and text search exclude each other: tag search sends an empty text query, and text
     * search sends an empty tag list.
     */
    internal fun searchByTags(tags: List<String>) {
        stats.reportEvent("search_a_searchByTags")
        reportContext.updateSearchParams(tags, "")
    }

    internal fun searchByText(query: String) {
        stats.reportEvent("search_a_searchByxText")
        reportContext.updateSearchParams(emptyList(), query)
    }

    /**
     * Returns the visibility from before the toggle, so true means the bar was just hidden and its
     * search params cleared. Opening the bar reloads tag suggestions and raises the keyboard.
     */
    override fun toggle(): Boolean {
        val wasVisible = searchPresenter.visible
        if (wasVisible) {
            searchPresenter.hide()
            clearSearchCriteria()
        } else {
            searchPresenter.show()
            searchPresenter.setupSearchAdapter(userPresets.tags)
            searchPresenter.showKeyboard()
        }
        return wasVisible
    }
}
