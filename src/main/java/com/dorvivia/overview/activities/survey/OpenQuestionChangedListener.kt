/*
 * Turns each text change in an open-question field into a new string answer and sends it to a
 * listener, so the latest text replaces the previous answer.
 */
package com.dorvivia.overview.activities.survey

import android.text.Editable
import android.text.TextWatcher
import com.dorvivia.overview.client.survey.SurveyOpenQuestion
import com.dorvivia.overview.client.survey.SurveyStringAnswer

class OpenQuestionChangedListener(val question: SurveyOpenQuestion?, private val listener: SurveyAnswerListener?): TextWatcher {

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing is sent when the question or the listener is null.
        question?.let { question -> listener?.onSurveyAnswerChanged(SurveyStringAnswer(question.id, this.question, s.toString())) }
    }
    override fun afterTextChanged(s: Editable?) { }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
}
