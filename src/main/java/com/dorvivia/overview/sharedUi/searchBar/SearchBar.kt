/*
 * A compound view that switches between free-text search and tag search, and passes user input to
 * callback properties a caller assigns. The mode setter shows one input, hides the other and
 * empties the hidden one, so only the visible input holds a query. Typed text reaches
 * onTextChanged through DelayedTextWatcher. The IME search action sends the current text at once,
 * then fires onSearchClick. Tag additions and removals report the full current tag list.
 */
package com.dorvivia.overview.sharedUi.searchBar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import com.tokenautocomplete.TokenCompleteTextView.TokenListener
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.reusable.DelayedTextWatcher
import kotlinx.android.synthetic.main.search_bar.view.*

class SearchBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SearchBarDisplay {

    // The initializer writes the backing field directly, so the setter does not run at
    // construction, and the views keep their layout state until mode is first assigned.
    override var mode: SearchMode = SearchMode.TEXT
        set(value) {
            when (value) {
                SearchMode.TEXT -> {
                    textTagSwitch.unlockChange()
                    textTagSwitch.selectFirst()
                    queryEditText.visibility = View.VISIBLE
                    tagTextView.visibility = View.INVISIBLE
                    if (tagTextView.objects.isNotEmpty())
                        tagTextView.objects.forEach { tagTextView.removeObject(it) }
                }

                // Differs from TEXT only in calling lockChange instead of unlockChange on the
                // switch.
                SearchMode.TEXT_ONLY -> {
                    textTagSwitch.lockChange()
                    textTagSwitch.selectFirst()
                    queryEditText.visibility = View.VISIBLE
                    tagTextView.visibility = View.INVISIBLE
                    if (tagTextView.objects.isNotEmpty())
                        tagTextView.objects.forEach { tagTextView.removeObject(it) }
                }

                SearchMode.TAGS -> {
                    textTagSwitch.unlockChange()
                    textTagSwitch.selectSecond()
                    queryEditText.visibility = View.INVISIBLE
                    tagTextView.visibility = View.VISIBLE
                    // The guard skips setText, and the text watchers it would trigger, when the
                    // field is already empty.
                    if (queryEditText.text.toString().isNotEmpty())
                        queryEditText.setText("")
                }

            }
            // The field is stored after the views are updated, and the setter never checks for a
            // change, so assigning the same mode again reruns its branch.
            field = value
        }

    // The callbacks default to no-ops, so events that arrive before a caller assigns them are
    // dropped.
    override var onTextChanged = { string: String -> }
    override var onTagCollectionChanged = { tags: List<String> -> }
    override var onModeChangeClick = {}
    override var onCleared = {}
    override var onSearchClick = {}

    val searchEditText: EditText
        get() = queryEditText

    // Reads the live token list from the tag view.
    val tags: List<String>
        get() = tagTextView.objects

    // Empties both inputs whatever the mode, and leaves mode unchanged.
    override fun clear() {
        if (tagTextView.objects.isNotEmpty())
            tagTextView.objects.forEach { tagTextView.removeObject(it) }
        if (queryEditText.text.toString().isNotEmpty())
            queryEditText.setText("")
    }

    override fun focusOnEditText() {
        queryEditText.requestFocus()
    }

    override fun setHint(hint: String) {
        queryEditText.hint = hint
    }

    // Replaces every current token with the given list, under the duplicate rule and token limit
    // set in init.
    override fun setTagSearchTags(tags: List<String>) {
        tagTextView.objects.forEach { tagTextView.removeObject(it) }
        tags.forEach { tagTextView.addObject(it) }
    }

    // Sets the drop-down suggestions, each row inflated from tag_view with its text in
    // tag_text_view.
    fun updateTagsAdapter(tags: List<String>) {
        tagTextView.setAdapter(ArrayAdapter(context, R.layout.tag_view, R.id.tag_text_view, tags))
    }

    override fun setTextSearchPhrase(phrase: String) {
        queryEditText.setText(phrase)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.search_bar, this)
        textTagSwitch.setOnClickListener { onModeChangeClick() }
        // The lambda reads onTextChanged on each call, so assigning the callback later still takes
        // effect.
        searchEditText.addTextChangedListener(DelayedTextWatcher({ onTextChanged(it) }))
        // Returning true consumes the search action, and any other action falls through to default
        // handling.
        searchEditText.setOnEditorActionListener { textView, actionId, keyEvent ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    onTextChanged(textView.text.toString())
                    onSearchClick()
                    true
                }
                else -> false
            }
        }
        tagTextView.allowDuplicates(false)
        tagTextView.setDropDownBackgroundResource(R.drawable.search_dropdown_background)
        tagTextView.threshold = 0
        // Caps the tag field at three tokens.
        tagTextView.setTokenLimit(3)
        // Tapping the tag field opens the suggestion list directly.
        tagTextView.setOnClickListener { tagTextView.showDropDown() }
        // Both events pass the whole current list, not the single token, so the receiver can
        // replace its state outright.
        tagTextView.setTokenListener(object : TokenListener<String> {
            override fun onTokenAdded(token: String) {
                onTagCollectionChanged(tagTextView.objects)
            }

            override fun onTokenRemoved(token: String) {
                onTagCollectionChanged(tagTextView.objects)
            }
        })

        // onCleared runs before clear(), so the callback can still read the old text and tags
        // through searchEditText and tags.
        clearButton.setOnClickListener {
            onCleared()
            clear()
        }

    }

}
