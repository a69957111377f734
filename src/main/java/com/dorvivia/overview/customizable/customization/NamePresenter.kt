/*
 * Ties a name text field to a rename button and a suggestion banner. The `name` property reads and
 * writes the text field directly. The button opens ChangeNameDialog with the current name and
 * writes the result back through `name`. onCriteriaChanged works out a suggested name and shows
 * the banner only when the suggestion differs from the current text; tapping the banner applies
 * the suggestion and hides the banner again.
 */
package com.dorvivia.overview.customizable.customization

import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.Criteria

class NamePresenter(
    private val nameEditText: TextView,
    changeNameButton: View,
    private val suggestFrame: ViewGroup,
    private val suggestTextView: TextView,
    fragmentActivity: FragmentActivity
) : ApplicationInjected {
    private val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    var name: String
        get() = nameEditText.text.toString()
        set(value) {
            nameEditText.text = value
        }

    fun onCriteriaChanged(criteria: Criteria, defaultName: String) {
        // When the criteria produce no suggestion (null), the caller's defaultName is suggested
        // instead.
        val suggestedName = criteria.constructWidgetNameSuggestion() ?: defaultName
        // Compares against the live text, so a name the user already typed or applied hides the
        // banner.
        if (suggestedName == nameEditText.text.toString()) {
            suggestFrame.visibility = View.GONE
        } else {
            suggestFrame.visibility = View.VISIBLE
            suggestTextView.text = suggestedName
            // The listener is replaced on every call, so a tap always applies the suggestion from
            // the most recent criteria change.
            suggestFrame.setOnClickListener {
                stats.reportEvent("ua_c_applyWidgetNameSuggestion")
                name = suggestedName
                suggestFrame.visibility = View.GONE
            }
        }
    }

    init {
        changeNameButton.setOnClickListener {
            ChangeNameDialog.create(name) { name = it }
                    .show(fragmentActivity.supportFragmentManager, "ChangeNameDialog")
        }
    }


    companion object {
        const val MAX_LENGTH = 100
    }
}
