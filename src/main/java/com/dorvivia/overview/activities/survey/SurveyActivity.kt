/*
 * Hosts a survey screen. It reads the survey id from its launch intent, hands a display, an error
 * display and injected services to a SurveyController through the contract, and starts the fetch
 * once the layout is set. A coroutine Job is created in onCreate and cancelled in onDestroy.
 */
package com.dorvivia.overview.activities.survey

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.client.survey.Surveys
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import kotlinx.coroutines.Job

class SurveyActivity: BaseActivity(), SurveyControllerContract, ApplicationInjected {

    companion object {
        private const val EXTRA_SURVEY_ID = "EXTRA_SURVEY_ID"
        /**
         * Callers build the launch intent here, so the id is stored under the same key that
         * surveyId reads back.
         */
        fun intent(context: Context, surveyId: String): Intent {
            val intent = Intent(context, SurveyActivity::class.java)
            intent.putExtra(EXTRA_SURVEY_ID, surveyId)
            return intent
        }
    }

    private val router = Router(this)

    override val errorDisplay = SurveyErrorDisplay(router, SnackbarDisplay(this))
    override val surveyDisplay: SurveyDisplay = SurveyActivityDisplay(this)

    /**
     * Built with this activity as its contract during field initialisation, before onCreate has
     * run.
     */
    val controller = SurveyController(this)
    override val surveys: Surveys by NeedleLocator.LazyCachedValue(this, Surveys::class.java)
    override val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    override val reporter: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    override val surveyId: String
        get() = intent.getStringExtra(EXTRA_SURVEY_ID)

    /**
     * Assigned in onCreate, so reading it any earlier throws.
     */
    override lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        setContentView(R.layout.activity_survey_multi)
        // Must come after setContentView, because the display looks up its views in this layout.
        surveyDisplay.init()
        controller.fetch(surveyId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here ends any work tied to this job when the screen is destroyed.
        job.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        stats.reportEvent("nav_c_arrowBack")
        // Returning true marks the up navigation as handled.
        finishActivity()
        return true
    }

    fun finishActivity() = router.finishActivity()
}
