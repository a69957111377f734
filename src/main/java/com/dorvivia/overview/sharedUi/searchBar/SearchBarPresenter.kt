/*
 * Drives a SearchBar view for an Activity. Each SearchPresenter call is forwarded to the bar taken
 * from the delegated SearchBarVisibilityHelper, which also supplies exists. Keyboard handling goes
 * through the activity's InputMethodManager and whichever view currently holds focus. Bar events
 * reach a SearchCallback only after setupCallbacks has been called.
 */
package com.dorvivia.overview.sharedUi.searchBar

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import com.dorvivia.overview.sharedUi.R

class SearchBarPresenter(val activity: Activity, visibilityHelper: SearchBarVisibilityHelper) :
        SearchPresenter,
        SearchBarVisibilityHelper by visibilityHelper {

    /**
     * The safe cast yields null if the service is not an InputMethodManager, and the keyboard
     * calls then silently do nothing.
     */
    private fun getInputMethodManager() = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    private fun hideKeyboard() {
        // The focused view supplies the window token; with no focused view the keyboard is left as
        // it is.
        activity.currentFocus?.let { view ->
            getInputMethodManager()?.hideSoftInputFromWindow(
                    view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    override fun clear() {
        searchBar.clear()
    }

    override fun hide() {
        // GONE takes the bar out of layout as well as out of drawing, and the keyboard is closed
        // afterwards.
        searchBar.visibility = View.GONE
        hideKeyboard()
    }

    override var searchMode: SearchMode
        get() = searchBar.mode
        set(value) {
            searchBar.mode = value
        }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both report false.
     */
    override val visible: Boolean
        get() = searchBar.visibility == View.VISIBLE

    override fun setHint(hint: String) {
        searchBar.setHint(hint)
    }

    override fun setTagSearchTags(tags: List<String>) {
        searchBar.setTagSearchTags(tags)
    }

    override fun setTextSearchPhrase(phrase: String) {
        searchBar.setTextSearchPhrase(phrase)
    }

    override fun setupCallbacks(callback: SearchCallback) {
        with(searchBar) {
            // Search clicks only close the keyboard and are not passed on; the other three events
            // are forwarded to the callback unchanged.
            onSearchClick = { hideKeyboard() }
            onTextChanged = { callback.onTextChanged(it) }
            onTagCollectionChanged = { callback.onTagCollectionChanged(it) }
            onModeChangeClick = { callback.onModeChangeClick() }
        }
    }

    override fun setupSearchAdapter(items: List<String>) {
        // The adapter goes on the tag input inside the bar; each suggestion row is inflated from
        // tag_view, with its text placed in tag_text_view.
        searchBar.findViewById<TagCompleteTextView>(R.id.tagTextView)
                .setAdapter(ArrayAdapter(activity, R.layout.tag_view, R.id.tag_text_view, items))
    }

    override fun show(withKeyboard: Boolean) = with(searchBar) {
        visibility = View.VISIBLE
        // Visibility is set first; when withKeyboard is true, which is the interface default, the
        // bar is asked to focus its edit text.
        if (withKeyboard) {
            focusOnEditText()
        }
    }

    override fun showKeyboard() {
        // SHOW_IMPLICIT asks for the keyboard as an implicit request; nothing happens if no view
        // has focus.
        activity.currentFocus?.let { view ->
            getInputMethodManager()?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
