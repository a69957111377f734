/*
 * Declares search controls: callback setup, criteria sync, clearing and toggling.
 */
package com.dorvivia.overview.activities.report

interface SearchController {
    fun registerCallbacks()
    fun initWithCriteria()
    fun clearSearchCriteria()
    fun toggle() : Boolean

    fun onCriteriaChanged()
}
