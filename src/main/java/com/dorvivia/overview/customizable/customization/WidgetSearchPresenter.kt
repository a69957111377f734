/*
 * Runs a free-text search field and a tag token field, and reports every edit through the
 * `onChange` callback. Text edits reach `onChange` via DelayedTextWatcher, while each tag token
 * added or removed calls it directly. `init(searchPhrase, tags)` seeds both fields and installs
 * the tag suggestion list from userPresets.tags. `searchPhrase` and `tags` read the current state
 * back. The keyboard's Done action hides the keyboard in either field, and updateForNewGrouping
 * rewrites the hints and container title for the chosen grouping.
 */
package com.dorvivia.overview.customizable.customization

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import com.tokenautocomplete.TokenCompleteTextView.TokenListener
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName
import com.dorvivia.overview.sharedUi.reusable.CollapsableFrameLayout
import com.dorvivia.overview.sharedUi.reusable.DelayedTextWatcher
import com.dorvivia.overview.sharedUi.searchBar.TagCompleteTextView

class WidgetSearchPresenter(
    private val searchEditText: EditText,
    private val tagsView: TagCompleteTextView,
    clearTagsButton: View,
    clearTextButton: View,
    private val container: CollapsableFrameLayout,
    var onChange: () -> Unit = {}
) : ApplicationInjected {
    private val userPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)

    init {
        tagsView.setOnClickListener { tagsView.showDropDown() }
        // Text changes are wrapped in DelayedTextWatcher instead of calling `onChange` straight
        // from the edit.
        searchEditText.addTextChangedListener(DelayedTextWatcher({ onChange() }))
        tagsView.setTokenListener(object : TokenListener<String> {
            override fun onTokenAdded(token: String?) = onChange()
            override fun onTokenRemoved(token: String?) = onChange()
        })
        clearTagsButton.setOnClickListener {
            // Each removal goes through the token listener, so `onChange` can run once per removed
            // tag.
            for (tag in tagsView.objects) {
                tagsView.removeObject(tag)
            }
            // Also clears any typed text that has not yet become a token.
            tagsView.text.clear()
        }
        clearTextButton.setOnClickListener { searchEditText.setText("") }
        // Returning true consumes only the Done action; any other action returns false, so the
        // field handles it normally.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                true
            } else {
                false
            }
        }
        tagsView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tagsView.dismissDropDown()
                hideKeyboard()
                true
            } else {
                false
            }
        }
    }

    // Uses the search field's window token for both fields, so it hides the keyboard whichever
    // field has focus.
    private fun hideKeyboard() {
        val imm = searchEditText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
    }

    // Unlike the clear-tags button, this leaves untokenized text in the tag field untouched.
    fun clear() {
        searchEditText.setText("")
        for (tag in tagsView.objects) {
            tagsView.removeObject(tag)
        }
    }

    fun init(searchPhrase: String?, tags: List<String>) {
        searchEditText.setText(searchPhrase)
        // Tags are added as tokens before the adapter is set, so the seeded tags do not depend on
        // the suggestion list.
        tags.forEach { tagsView.addObject(it) }
        tagsView.setAdapter(
                ArrayAdapter(
                        tagsView.context,
                        R.layout.tag_view,
                        R.id.tag_text_view,
                        userPresets.tags
                )
        )
    }

    fun updateForNewGrouping(grouping: GroupBy) {
        val pluralName = grouping.getPluralName(searchEditText.context, emptyList())
        searchEditText.hint = "Filter out $pluralName"
        container.updateTitle("Type text to filter out $pluralName")
        tagsView.hint = "Tags to filter out $pluralName"
    }

    val searchPhrase: String
        get() = searchEditText.text.toString()

    // Returns the tag field's current token objects.
    val tags: List<String>
        get() = tagsView.objects
}
