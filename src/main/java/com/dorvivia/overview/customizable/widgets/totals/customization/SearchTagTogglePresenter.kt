/*
 * Keeps the tags and phrase radio buttons in step with two frames, so only the frame for the
 * chosen mode is visible. Clicks report a stats event, set state when the clicked button is
 * checked, and then call onRadioChange either way. updateForNewGrouping disables tags mode for
 * groupings other than campaign, lander and offer.
 */
package com.dorvivia.overview.customizable.widgets.totals.customization

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.criteria.GroupBy

internal class SearchTagTogglePresenter(
        private val radioTags: RadioButton,
        private val radioPhrase: RadioButton,
        private val frameTags: ViewGroup,
        private val framePhrase: ViewGroup,
        private val onRadioChange: () -> Unit
) : ApplicationInjected {

    enum class State {
        TAGS,
        PHRASE;
    }

    private val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * These listeners use state, which is declared below. That is fine because state has no
     * backing field to initialize.
     */
    init {
        radioTags.setOnClickListener {
            stats.reportEvent("ua_c_tagsSearchMode")
            if ((it as RadioButton).isChecked) {
                state = State.TAGS
            }
            onRadioChange()
        }
        radioPhrase.setOnClickListener {
            stats.reportEvent("ua_c_textSearchMode")
            if ((it as RadioButton).isChecked) {
                state = State.PHRASE
            }
            onRadioChange()
        }
    }

    /**
     * The getter returns PHRASE whenever tags is unchecked, even if neither button is checked. The
     * setter shows the matching frame, hides the other, and checks the matching radio.
     */
    var state: State
        get() = if (radioTags.isChecked) State.TAGS else State.PHRASE
        set(state) {
            frameTags.visibility = if (state == State.TAGS) View.VISIBLE else View.GONE
            framePhrase.visibility = if (state == State.PHRASE) View.VISIBLE else View.GONE

            when (state) {
                State.TAGS -> {
                    radioTags.isChecked = true
                }
                State.PHRASE -> {
                    radioPhrase.isChecked = true
                }
            }
        }

    fun updateForNewGrouping(grouping: GroupBy) {
        val tagsEnabled = listOf(GroupBy.campaign, GroupBy.lander, GroupBy.offer).contains(grouping)

        if (tagsEnabled) {
            radioTags.isEnabled = true
        } else {
            radioTags.isEnabled = false
            // Forcing phrase mode here does not call onRadioChange. When tags is enabled again,
            // the current state is kept as it is.
            state = State.PHRASE
        }
    }
}
