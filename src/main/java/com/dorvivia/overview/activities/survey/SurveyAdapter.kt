/*
 * Feeds a RecyclerView with one title row and then one row for each survey question, and picks the
 * holder type from the question's class. It passes itself as the answer listener to each question
 * holder and keeps the latest answer for each question id. When a row is bound again, the holder
 * gets its stored answer back. Setting survey redraws every row.
 */
package com.dorvivia.overview.activities.survey

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorvivia.overview.R
import com.dorvivia.overview.client.survey.Survey
import com.dorvivia.overview.client.survey.SurveyAnswer
import com.dorvivia.overview.client.survey.SurveyBooleanAnswer
import com.dorvivia.overview.client.survey.SurveyMultiAnswer
import com.dorvivia.overview.client.survey.SurveyMultiQuestion
import com.dorvivia.overview.client.survey.SurveyOpenQuestion
import com.dorvivia.overview.client.survey.SurveyStringAnswer
import com.dorvivia.overview.client.survey.SurveyThumbsQuestion
import kotlin.properties.Delegates

class SurveyAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), SurveyAnswerListener {

    /**
     * Every assignment calls notifyDataSetChanged, even one that sets the same value again.
     */
    var survey: Survey? by Delegates.observable<Survey?>(null) { _, _, _ -> notifyDataSetChanged() }
    val answers: MutableMap<String, SurveyAnswer> = mutableMapOf()

    private enum class Type { TITLE, OPEN, THUMBS, MULTI }

    // One title row followed by a row per question
    override fun getItemCount() = survey?.questions?.size?.plus(1) ?: 0

    /**
     * Returns the Type ordinal, which onCreateViewHolder maps back through Type.values(), so both
     * whens must cover the same types. A question of any other class throws. For example, position
     * 2 checks questions[1].
     */
    override fun getItemViewType(position: Int) = when {
        position == 0 -> Type.TITLE
        survey?.questions?.get(position - 1) is SurveyOpenQuestion -> Type.OPEN
        survey?.questions?.get(position - 1) is SurveyThumbsQuestion -> Type.THUMBS
        survey?.questions?.get(position - 1) is SurveyMultiQuestion -> Type.MULTI
        else -> throw IllegalStateException("Unknown question type!")
    }.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = with(Type.values()[viewType]) {
        when(this) {
            Type.TITLE -> SurveyTitleHolder(inflate(parent, R.layout.view_holder_survey_title))
            Type.OPEN -> SurveyOpenQuestionHolder(inflate(parent, R.layout.view_holder_survey_open))
            Type.THUMBS -> SurveyThumbsQuestionHolder(inflate(parent, R.layout.view_holder_survey_thumbs))
            Type.MULTI -> SurveyMultiQuestionHolder(inflate(parent, R.layout.view_holder_survey_multi))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For the title row this is getOrNull(-1), so both the question and the answer are null.
        val question = question(position)
        val answer = answers[question?.id]
        // With no survey, nothing is bound. A question or answer of the wrong class reaches the
        // holder as null through the safe casts.
        survey?.let { survey ->
            when(holder) {
                is SurveyTitleHolder -> holder.bind(survey.description)
                is SurveyOpenQuestionHolder -> holder.bind(question as? SurveyOpenQuestion, answer as? SurveyStringAnswer, this)
                is SurveyThumbsQuestionHolder -> holder.bind(question as? SurveyThumbsQuestion, answer as? SurveyBooleanAnswer, this)
                is SurveyMultiQuestionHolder -> holder.bind(question as? SurveyMultiQuestion, answer as? SurveyMultiAnswer, this)
            }
        }
    }

    override fun onSurveyAnswerChanged(answer: SurveyAnswer) {
        // A later answer with the same id replaces the earlier one.
        answers[answer.id] = answer
    }

    private fun inflate(parent: ViewGroup?, @LayoutRes layout: Int) =
        LayoutInflater.from(parent?.context).inflate(layout, parent, false)

    private fun question(position: Int) =
        survey?.questions?.getOrNull(position - 1)
}
