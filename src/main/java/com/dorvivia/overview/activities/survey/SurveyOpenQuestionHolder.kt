/*
 * Binds a free-text survey question to the row's answer EditText, restoring any saved text and
 * reporting edits through an OpenQuestionChangedListener.
 */
package com.dorvivia.overview.activities.survey

import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvivia.overview.R
import com.dorvivia.overview.client.survey.SurveyOpenQuestion
import com.dorvivia.overview.client.survey.SurveyStringAnswer

class SurveyOpenQuestionHolder(view: View) : RecyclerView.ViewHolder(view) {

    private var watcher: TextWatcher? = null

    fun bind(question: SurveyOpenQuestion?, answer: SurveyStringAnswer?, listener: SurveyAnswerListener) {
        // Holders are recycled, so the previous watcher is removed and the saved text set before
        // the new watcher is added; otherwise restoring text would report a change, possibly for
        // the wrong question.
        watcher?.let { itemView.findViewById<EditText>(R.id.answer).removeTextChangedListener(it) }
        watcher = null
        itemView.findViewById<EditText>(R.id.answer).setText(answer?.answer)
        question?.let {
            itemView.findViewById<TextView>(R.id.description).text = question.text
            watcher = OpenQuestionChangedListener(question, listener).also { itemView.findViewById<EditText>(R.id.answer).addTextChangedListener(it) }
        }

    }

}
