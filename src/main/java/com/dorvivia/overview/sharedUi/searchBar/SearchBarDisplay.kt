package com.dorvivia.overview.sharedUi.searchBar

/**
 * The search bar contract a presenter drives: mode and the setter methods push state into the
 * view, and the assignable callback properties carry user actions back out.
 */
interface SearchBarDisplay {
    var mode: SearchMode
    var onSearchClick: () -> Unit
    var onTextChanged: (String) -> Unit
    var onTagCollectionChanged: (List<String>)  -> Unit
    var onModeChangeClick: () -> Unit
    var onCleared: () -> Unit

    fun setTextSearchPhrase(phrase: String)
    fun setTagSearchTags(tags: List<String>)
    fun clear()
    fun focusOnEditText()
    fun setHint(hint: String)

}
