/*
 * Supplies the SearchBar view and an exists flag, for use by delegation.
 */
package com.dorvivia.overview.sharedUi.searchBar

interface SearchBarVisibilityHelper {
    val searchBar: SearchBar
    val exists: Boolean
}
