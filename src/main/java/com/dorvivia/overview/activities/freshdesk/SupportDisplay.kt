/*
 * Wraps the support activity's views: it reads and writes the form fields and shows inline errors,
 * toasts and the loading layout. Views are looked up by id on every access rather than kept, so
 * the activity's layout must be set before any member is used. init connects the confirm button to
 * questionAsked, which should be assigned before the first click, and attaches watchers that clear
 * an input's error as soon as its text changes.
 */
package com.dorvivia.overview.activities.freshdesk

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.beltenex.common.framework.LoadingDisplay
import com.dorvivia.overview.R
import com.dorvivia.overview.sharedUi.loadinglayout.NewLoadingLayout

class SupportDisplay(val activity: Activity): LoadingDisplay
{
    // Called with subject, question and email in that order; the default does nothing, so clicks
    // are ignored until it is replaced.
    var questionAsked: (String, String, String) -> Unit = { _, _, _ -> }

    // The setter toggles only the confirm button and the question field; the getter returns the
    // last value set, not the state of the views.
    var isEnabled = false
        set(value) {

            activity.findViewById<Button>(R.id.confirmButton).isEnabled = value
            activity.findViewById<EditText>(R.id.questionEditText).isEnabled = value

            field = value
        }

    private fun watchError(editText: EditText, textInputLayout: TextInputLayout) {
        editText.addTextChangedListener(ErrorWatcher(textInputLayout))
    }

    fun clearErrors()
    {
        activity.findViewById<TextInputLayout>(R.id.questionInputLayout).error = null
        activity.findViewById<TextInputLayout>(R.id.emailLayout).error = null
    }

    // Read fresh from the view each time. Setting it fires the email field's watcher, which clears
    // any error on the email layout.
    var email: String
        get() = activity.findViewById<EditText>(R.id.emailEditText).text.toString()
        set(value) {
            activity.findViewById<EditText>(R.id.emailEditText).setText(value)
        }

    var emailEnabled: Boolean
        get() = activity.findViewById<EditText>(R.id.emailEditText).isEnabled
        set(value) {
            activity.findViewById<EditText>(R.id.emailEditText).isEnabled = value
        }

    // Clears the layout's error on any edit, so a stale validation message disappears while the
    // user corrects the input.
    private class ErrorWatcher(val textInputLayout: TextInputLayout): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textInputLayout.error = null
        }

    }

    fun init()
    {
        // Texts are read when the button is clicked, so the callback gets the field contents at
        // that moment.
        activity.findViewById<Button>(R.id.confirmButton).setOnClickListener {
            questionAsked(
                    activity.findViewById<EditText>(R.id.subjectEditText).text.toString(),
                    activity.findViewById<EditText>(R.id.questionEditText).text.toString(),
                    activity.findViewById<EditText>(R.id.emailEditText).text.toString())
        }

        watchError(activity.findViewById<EditText>(R.id.questionEditText), activity.findViewById<TextInputLayout>(R.id.questionInputLayout))
        watchError(activity.findViewById<EditText>(R.id.emailEditText), activity.findViewById<TextInputLayout>(R.id.emailLayout))

        // The form starts out visible rather than in the loading state.
        activity.findViewById<NewLoadingLayout>(R.id.loadingLayout).showContent()
    }

    override fun showContent()
    {
        activity.findViewById<NewLoadingLayout>(R.id.loadingLayout).showContent()
    }

    fun showEmailValidationError()
    {
        activity.findViewById<TextInputLayout>(R.id.emailLayout).error = activity.resources.getString(R.string.support_email_validation)
    }

    fun showEmptyContentInfo()
    {
        activity.findViewById<TextInputLayout>(R.id.questionInputLayout).error = activity.resources.getString(R.string.support_empty_form)
    }

    override fun showLoading()
    {
        activity.findViewById<NewLoadingLayout>(R.id.loadingLayout).showLoading()
    }

    fun showSuccessInfo()
    {
        // Shown as a long toast, so it stays visible while the controller finishes the activity.
        Toast.makeText(activity, R.string.support_success, Toast.LENGTH_LONG).show()
    }
}
