/*
 * Hands the current text to onChange through a Debouncer, skipping texts shorter than minLetters.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.text.Editable
import android.text.TextWatcher
import com.beltenex.common.views.Debouncer

class DelayedTextWatcher(val onChange: (query: String) -> Unit, val minLetters: Int = 0) : TextWatcher {

    private val debouncer = Debouncer(650)

    override fun afterTextChanged(s: Editable) {
        // With the default minLetters of 0 every change passes; with 3, typing "ab" passes nothing
        // to the debouncer.
        if (s.toString().length >= minLetters) {
            debouncer.click {
                onChange(s.toString())
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
