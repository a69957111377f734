/*
 * Receives search bar events: mode switch clicks, tag list changes and text edits.
 */
package com.dorvivia.overview.sharedUi.searchBar

	interface SearchCallback {

	    fun onModeChangeClick()

	    fun onTagCollectionChanged(tags: List<String>)

	    fun onTextChanged(text: String)

    }
