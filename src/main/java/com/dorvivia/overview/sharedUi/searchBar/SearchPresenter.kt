/*
 * Lists the operations a screen uses to control a search bar. show takes withKeyboard, which
 * defaults to true.
 */
package com.dorvivia.overview.sharedUi.searchBar

interface SearchPresenter {
    fun clear()
    fun hide()
    var searchMode: SearchMode
    val visible: Boolean
    fun setHint(hint: String)
    fun setTagSearchTags(tags: List<String>)
    fun setTextSearchPhrase(phrase: String)
    fun setupCallbacks(callback: SearchCallback)
    fun setupSearchAdapter(items: List<String>)
    val exists: Boolean
    fun show(withKeyboard: Boolean = true)
    fun showKeyboard()
}
