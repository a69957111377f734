/*
 * Implements SurveyDisplay on the activity's views. A loading layout switches between its loading,
 * content and empty states, a RecyclerView shows the survey through SurveyAdapter, and the send
 * and cancel buttons call back through the nullable click handlers. Views are looked up again on
 * each call, so init must run after the activity has set its layout.
 */
package com.dorvivia.overview.activities.survey

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.beltenex.common.views.loadingLayout.LoadingLayout
import com.dorvivia.overview.R
import com.dorvivia.overview.client.survey.Survey
import com.dorvivia.overview.client.survey.SurveyAnswer

class SurveyActivityDisplay(val activity: SurveyActivity): SurveyDisplay {

    /**
     * These handlers stay null until they are assigned, and a click does nothing while they are
     * null.
     */
    override var onFetchClick: ((String) -> Unit)? = null
    override var onCancelClick: (() -> Unit)? = null
    override var onSendClick: ((String, Map<String, SurveyAnswer>) -> Unit)? = null

    override val adapter = SurveyAdapter()

    override fun init() {
        setUpToolbar()
        setUpAdapter()
        activity.findViewById<LoadingLayout>(R.id.loadingLayout).setCustomEmptyView(R.layout.view_survey_empty_view)
        activity.findViewById<Button>(R.id.sendButton).setOnClickListener { send() }
        activity.findViewById<Button>(R.id.cancelButton).setOnClickListener { onCancelClick?.invoke() }
    }

    override fun finish() {
        activity.finishActivity()
    }

    override fun enableInputs(enable: Boolean) {
        activity.findViewById<Button>(R.id.cancelButton).isEnabled = enable
        activity.findViewById<Button>(R.id.sendButton).isEnabled = enable
    }

    override fun showLoading() {
        activity.findViewById<LoadingLayout>(R.id.loadingLayout).showLoading()
        enableInputs(false)
    }

    override fun showContent() {
        activity.findViewById<LoadingLayout>(R.id.loadingLayout).showContent()
    }

    /**
     * isCompleted is not read here. The content is shown again and the inputs are re-enabled, so
     * sending can be tried again.
     */
    override fun showSendError(isCompleted: Boolean) {
        activity.findViewById<LoadingLayout>(R.id.loadingLayout).showContent()
        enableInputs(true)
    }

    override fun showFetchError() {
        activity.findViewById<LoadingLayout>(R.id.loadingLayout).showEmpty()
        // Inputs stay disabled because there is no survey to answer or send.
        enableInputs(false)
    }

    override fun showSurvey(survey: Survey) {
        // Assigning the survey makes the adapter redraw all of its rows.
        adapter.survey = survey
        enableInputs(true)
    }

    private fun send() {
        // Passes the adapter's own answers map, which holds the latest answer for each question
        // id.
        onSendClick?.invoke(activity.surveyId, adapter.answers)
    }

    private fun setUpToolbar() {
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar))
        val actionBar = activity.supportActionBar
        // supportActionBar can be null, and then the title and the up arrow are skipped.
        actionBar?.let { toolbar ->
            toolbar.title = activity.getString(R.string.survey_title)
            toolbar.setDisplayHomeAsUpEnabled(true)
            toolbar.setDisplayShowHomeEnabled(true)
        }
    }

    private fun setUpAdapter() {
        activity.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        activity.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
