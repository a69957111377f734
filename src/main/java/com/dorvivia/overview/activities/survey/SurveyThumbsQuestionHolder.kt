/*
 * Shows a yes/no survey question as two image buttons; pressing one reports a SurveyBooleanAnswer
 * to the listener and disables that button while enabling the other.
 */
package com.dorvivia.overview.activities.survey

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvivia.overview.R
import com.dorvivia.overview.client.survey.SurveyBooleanAnswer
import com.dorvivia.overview.client.survey.SurveyThumbsQuestion

class SurveyThumbsQuestionHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var listener: SurveyAnswerListener? = null

    fun bind(question: SurveyThumbsQuestion?, answer: SurveyBooleanAnswer?, listener: SurveyAnswerListener) {
        // Runs before the null check so a recycled row never keeps the previous question's button
        // state.
        setAnswer(answer?.answer)
        this.listener = listener
        question?.let {
            itemView.findViewById<TextView>(R.id.description).text = question.text
            itemView.findViewById<ImageView>(R.id.loveButton).setOnClickListener({ notifyAnswerChanged(question.id, question, true) })
            itemView.findViewById<ImageView>(R.id.hateButton).setOnClickListener({ notifyAnswerChanged(question.id, question, false) })
        }
    }

    private fun notifyAnswerChanged(id: String, question: SurveyThumbsQuestion, answer: Boolean) {
        this.listener?.onSurveyAnswerChanged(SurveyBooleanAnswer(id, question, answer))
        setAnswer(answer)
    }

    /**
     * The chosen button is disabled and the other enabled, e.g. true disables loveButton; with
     * null both stay enabled.
     */
    private fun setAnswer(answer: Boolean?) {
        itemView.findViewById<ImageView>(R.id.loveButton).isEnabled = answer != true
        itemView.findViewById<ImageView>(R.id.hateButton).isEnabled = answer != false
    }
}
