/*
 * Lists the modes a search bar can be in: text, text only or tags.
 */
package com.dorvivia.overview.sharedUi.searchBar

enum class SearchMode {
    TEXT,
    TEXT_ONLY,
    TAGS
}
