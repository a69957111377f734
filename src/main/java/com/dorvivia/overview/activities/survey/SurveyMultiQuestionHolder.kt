/*
 * Renders a multiple-choice survey question in a RecyclerView row and reports every change of
 * selection or free text to a SurveyAnswerListener. bind rebuilds the choicesLayout from scratch:
 * one CheckBox per choice, tagged with its choice string, and, when the question has an other
 * label, an extra CheckBox tagged "other" followed by an EditText. The selection is not kept in
 * fields; each click or keystroke builds a new SurveyMultiAnswer by reading the checked boxes'
 * tags and the edit text back from the layout.
 */
package com.dorvivia.overview.activities.survey

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.R
import com.dorvivia.overview.client.survey.SurveyMultiAnswer
import com.dorvivia.overview.client.survey.SurveyMultiQuestion

class SurveyMultiQuestionHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Read when an event fires rather than captured, so every callback reports to the listener
     * from the most recent bind.
     */
    private var listener: SurveyAnswerListener? = null

    companion object {
        /**
         * Also the value stored in the answer list for the other option, because getCheckedChoices
         * returns tags.
         */
        const val OTHER_CHECK_BOX_TAG = "other"
        const val OTHER_EDIT_TEXT_TAG = "otherEditText"
    }

    fun bind(question: SurveyMultiQuestion?, answer: SurveyMultiAnswer?, listener: SurveyAnswerListener) {
        this.listener = listener
        question?.let {
            itemView.findViewById<TextView>(R.id.description).text = question.text
            itemView.findViewById<TextView>(R.id.tip).text = tipFormat(question.min, question.max)
            // The holder is reused across rows, so views left from an earlier question would
            // otherwise stay on screen and be read by getCheckboxes.
            itemView.findViewById<LinearLayout>(R.id.choicesLayout).removeAllViews()

            question.choices.forEach({ choice ->
                val checkbox = CheckBox(context)
                checkbox.text = choice
                // The tag, not the label, is what getCheckedChoices reports.
                checkbox.tag = choice
                // A null answer or null answer list leaves the box unchecked.
                checkbox.isChecked = answer?.answer?.contains(choice) ?: false
                checkbox.setOnClickListener {
                    this@SurveyMultiQuestionHolder.listener?.onSurveyAnswerChanged(SurveyMultiAnswer(question.id, question, getCheckedChoices(), getOtherAnswerText()))
                }
                itemView.findViewById<LinearLayout>(R.id.choicesLayout).addView(checkbox)
            })

            question.other?.let {
                val otherCheckBox = CheckBox(context)
                otherCheckBox.text = question.other
                otherCheckBox.tag = OTHER_CHECK_BOX_TAG
                otherCheckBox.isChecked = answer?.answer?.contains(OTHER_CHECK_BOX_TAG) ?: false
                otherCheckBox.setOnClickListener {
                    this@SurveyMultiQuestionHolder.listener?.onSurveyAnswerChanged(SurveyMultiAnswer(question.id, question, getCheckedChoices(), getOtherAnswerText()))
                    val showOther = (it as CheckBox).isChecked
                    getOtherEditText()?.let {
                        animateEditText(it, showOther)
                    }

                }
                val editText = EditText(context)
                editText.setText(answer?.otherAnswer ?: "")
                editText.tag = OTHER_EDIT_TEXT_TAG
                // The text box starts visible, without animation, only when the saved answer
                // includes the other tag.
                editText.visibility = if (answer?.answer?.contains(OTHER_CHECK_BOX_TAG) == true) View.VISIBLE else View.GONE
                // The saved text is set before this watcher is added, so restoring it does not
                // report a change.
                editText.addTextChangedListener(object : SimpleTextWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        this@SurveyMultiQuestionHolder.listener?.onSurveyAnswerChanged(SurveyMultiAnswer(question.id, question, getCheckedChoices(), getOtherAnswerText()))
                    }

                })
                itemView.findViewById<LinearLayout>(R.id.choicesLayout).addView(otherCheckBox)
                itemView.findViewById<LinearLayout>(R.id.choicesLayout).addView(editText)
            }
        }

    }

    /**
     * Null when the question has no other option, since the edit text is then never created.
     */
    private fun getOtherAnswerText() = getOtherEditText()?.text?.toString()

    private fun getOtherEditText(): EditText? = itemView.findViewById<LinearLayout>(R.id.choicesLayout).findViewWithTag<EditText>(OTHER_EDIT_TEXT_TAG)

    /**
     * Covers the other box too, so choices A and B with B and other checked yield ["B", "other"].
     */
    private fun getCheckedChoices() = getCheckboxes()
            .filter { it.isChecked }
            .map { it.tag as String }

    private fun getCheckboxes(): List<CheckBox> {
        // Children that are not CheckBoxes, such as the other EditText, are skipped.
        return (0 until itemView.findViewById<LinearLayout>(R.id.choicesLayout).childCount)
                .mapNotNull { itemView.findViewById<LinearLayout>(R.id.choicesLayout).getChildAt(it) as? CheckBox }
    }

    /**
     * Each direction first resets visibility and scale, so the animation starts from a fully open
     * or fully collapsed state; hiding sets GONE only at the end so the box stops taking space
     * after it shrinks.
     */
    private fun animateEditText(et: EditText, isShowing: Boolean) {
        if (isShowing) {
            et.visibility = View.VISIBLE
            et.scaleY = 0F
            et.animate()
                    .scaleY(1F)
                    .setDuration(200L)
                    .start()
        } else {
            et.visibility = View.VISIBLE
            et.scaleY = 1F
            et.animate()
                    .scaleY(0F)
                    .setDuration(200L)
                    .withEndAction {
                        et.visibility = View.GONE
                    }
                    .start()
        }

    }

    private fun plural(value: Int) = context.resources.getQuantityString(R.plurals.survey_option, value)

    /**
     * When min equals max, for example 2 and 2, the single-value string gets the number and its
     * survey_option plural form; otherwise both bounds are formatted without a plural.
     */
    private fun tipFormat(min: Int, max: Int) = if (min == max) context.getString(R.string.survey_tip_single_value, min, plural(min)) else context.getString(R.string.survey_tip_multi_value, min, max)

    val context: Context
        get() = itemView.context

    /**
     * Lets callers override only onTextChanged; the other two callbacks do nothing.
     */
    abstract class SimpleTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        abstract override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)

    }
}
