/*
 * Gives screens one place to navigate from. Each open or go method builds an Intent for a target
 * screen or URL, adds extras, and passes it to the private startActivityWithTransition. That
 * helper merges extras from a passed intent, attaches revelation coordinates, builds a
 * scene-transition bundle when shared views are given, and starts the activity either normally or
 * for a result. finishActivity is the matching way out: it uses an unreveal, a reverse scene
 * transition or a plain finish. Implementations supply context and activity, and launching or
 * finishing needs activity to be non-null, throwing IllegalStateException otherwise.
 */
package com.dorvivia.overview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast

import com.beltenex.common.framework.activities.ActivityParams
import com.beltenex.common.framework.createIntent
import com.beltenex.common.surveys.SurveyBaseActivity
import com.beltenex.common.surveys.SurveyRouter
import com.dorvivia.overview.activities.detail.DetailActivity
import com.dorvivia.overview.activities.detail.DetailActivityParams
import com.dorvivia.overview.activities.detail.image.ImageActivity
import com.dorvivia.overview.activities.freshdesk.SupportActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.home.HomeState
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.activities.multiAccount.MultiAccountActivity
import com.dorvivia.overview.activities.report.ReportActivity
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.activities.settings.SettingsActivity
import com.dorvivia.overview.activities.survey.SurveyActivity
import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates

import timber.log.Timber

/**
 * Extends SurveyRouter so survey screens can call openSurvey through the same router.
 */
interface RouterInterface : SurveyRouter {

    /**
     * Used to build intents and to read resources, the package name and the display size.
     */
    val context: Context
    /**
     * May be null; the launch and finish helpers fail through error() when it is, while
     * isThisLoginActivity just returns false.
     */
    val activity: Activity?

    private val transitionsEnabled: Boolean
        get() = ENABLE_ACTIVITY_TRANSITIONS && activity != null

    /**
     * Every navigation method ends here, so changes apply to all launches; the request code
     * decides between a plain start and a start for result.
     */
    private fun startActivityWithTransition(
        intent: Intent,
        transitionElements: List<TransitionData> = emptyList(),
        requestCode: Int? = null,
        revelationCoordinates: RevelationCoordinates? = null,
        originalIntentWithExtras: Intent? = null
    ) {
        // Runs first, so values from originalIntentWithExtras replace any same-key extras the
        // caller already put, and the revelation coordinates added below replace those in turn.
        originalIntentWithExtras?.let { intent.putExtras(it) }
        // Checked before anything else, so even a plain launch fails fast without an Activity.
        val actualActivity = activity ?: error(
            "Router must be initialized from Activity context to use this method"
        )

        intent.addRevelationCoordinates(revelationCoordinates)

        // A bundle is only built when at least one shared view is given; an empty list, such as
        // goToAccountsInfo with no toolbar, takes the plain path.
        if (transitionsEnabled && transitionElements.isNotEmpty()) {
            val transitionBundle = getTransitionBundles(transitionElements)
            // A null requestCode means no result is expected; otherwise the Activity gets
            // onActivityResult with that code.
            if (requestCode == null) {
                ContextCompat.startActivity(context, intent, transitionBundle)
            } else {
                ActivityCompat.startActivityForResult(
                    actualActivity,
                    intent,
                    requestCode,
                    transitionBundle
                )
            }
        } else {
            if (requestCode == null) {
                ContextCompat.startActivity(context, intent, null)
            } else {
                ActivityCompat.startActivityForResult(
                    actualActivity,
                    intent,
                    requestCode,
                    null
                )
            }
        }
        // Zero resource ids replace the default window animation with none, whichever branch ran.
        actualActivity.overridePendingTransition(0, 0)
    }

    /**
     * Only builds the intent for cls, carrying params through the shared GsonProvider.gson;
     * callers launch it themselves.
     */
    fun <S : Activity> createActivityForResultIntent(params: ActivityParams<S>, cls: Class<S>): Intent {
        return activity?.let { a ->
            a.createIntent(params, cls, GsonProvider.gson)
        } ?: error("Router must be initialized from Activity context to use this method")
    }

    /**
     * Delegates with no transitions, request code or coordinates.
     */
    fun startActivity(intent: Intent) {
        startActivityWithTransition(intent)
    }

    fun openActivityFromIntent(
        intent: Intent,
        resultCode: Int? = null,
        revelationCoordinates: RevelationCoordinates? = null
    ) {
        // resultCode is passed on as the request code, so a non-null value launches through
        // startActivityForResult.
        startActivityWithTransition(intent, requestCode = resultCode, revelationCoordinates = revelationCoordinates)
    }

    fun openRateUs() {
        // Targets the store listing for this app's own package name.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
        // Starting an intent that no app can handle would throw ActivityNotFoundException, so when
        // nothing resolves a toast and a log entry take the place of the launch.
        if (intent.resolveActivity(context.packageManager) != null) {
            startActivityWithTransition(intent)
        } else {
            Toast.makeText(context, R.string.no_play_store, Toast.LENGTH_LONG).show()
            Timber.e("Play Store not found to handle RateUs action")
        }
    }

    fun openSupport(revelationCoordinates: RevelationCoordinates? = null) {
        startActivityWithTransition(Intent(context, SupportActivity::class.java), revelationCoordinates = revelationCoordinates)
    }

    fun openSettings(revelationCoordinates: RevelationCoordinates? = null, sourcePage: PageDefinition) {
        val intent = Intent(context, SettingsActivity::class.java)
        // Tells the settings screen which page it was opened from.
        intent.putExtra(SettingsActivity.ORIGIN, sourcePage)
        startActivityWithTransition(intent, revelationCoordinates = revelationCoordinates)
    }

    fun showImageActivity(url: String?, image: View) {
        val intent = Intent(context, ImageActivity::class.java).apply {
            putExtra(ImageActivity.IMAGE_URL_KEY, url)
        }

        // The tapped image view becomes the shared element of a scene transition.
        startActivityWithTransition(
            intent,
            transitionElements = listOf(ImageTransitionData(image))
        )
    }

    /**
     * Same as passing no toolbar, which gives a plain launch.
     */
    fun goToAccountsInfo(profile: Profile?) {
        goToAccountsInfo(profile, null)
    }

    fun goToAccountsInfo(profile: Profile?, toolbar: View?) {
        val intent = Intent(context, MultiAccountActivity::class.java)
        // With a null toolbar, listOfNotNull yields an empty list, so no scene transition is
        // built.
        startActivityWithTransition(
            intent,
            transitionElements = listOfNotNull(
                toolbar?.let { ToolbarTransitionData(it) }
            )
        )
    }

    fun goToLogin() {
        // Sets both fade extras, where goToLoginWithTransition sets only the unreveal one.
        val intent = Intent(context, LoginActivity::class.java).apply {
            putExtra("EXTRA_FADE_REVEAL", true)
            putExtra("EXTRA_FADE_UNREVEAL", true)
            // NEW_TASK with CLEAR_TASK removes the activities already in the task, so back cannot
            // return to a screen from before login.
            flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivityWithTransition(intent)
    }

    fun goToLoginWithTransition(view: View) {
        val intent = Intent(context, LoginActivity::class.java).apply {
            putExtra("EXTRA_FADE_UNREVEAL", true)
        }

        // The given view is the single shared element, so login is entered through a scene
        // transition.
        startActivityWithTransition(intent, transitionElements = listOf(LottieAnimationTransitionData(view)))
    }

    fun goToCompanyWebPage() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(context.getString(R.string.beltenex_web_url))
        startActivityWithTransition(intent)
    }

    fun goToRegisterPage() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(context.getString(R.string.dorvivia_register_url))
        startActivityWithTransition(intent)
    }

    /**
     * False when activity is null as well as for any other Activity type.
     */
    fun isThisLoginActivity(): Boolean = activity is LoginActivity

    fun goToLoginWithCircleRevelation() {
        // Also sets the fade-unreveal extra; the target becomes the only activity in a new task,
        // revealed from the screen centre.
        gotToActivityWithCircleRevelation(LoginActivity::class.java, fadeUot = true)
    }

    fun goHomeWithCircleRevelation() {
        // Same circle reveal, without the fade extra.
        gotToActivityWithCircleRevelation(HomeActivity::class.java)
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivityWithTransition(intent)
    }

    /**
     * SurveyRouter entry point; the survey id travels under the base survey screen's extra key.
     */
    override fun openSurvey(surveyId: String) {
        val intent = Intent(context, SurveyActivity::class.java)
        intent.putExtra(SurveyBaseActivity.EXTRA_SURVEY_ID, surveyId)
        startActivityWithTransition(intent)
    }

    fun openDetailActivity(
        cachedRow: CachedRow,
        position: Int,
        revelationCoordinates: RevelationCoordinates? = null
    ) {
        // The detail screen gets the row's criteria and row plus its position in the list.
        val params = DetailActivityParams(cachedRow.criteria, cachedRow.row, position)

        // Launched without a request code, so no result comes back to the caller.
        startActivityWithTransition(
            createActivityForResultIntent(params, DetailActivity::class.java),
            revelationCoordinates = revelationCoordinates
        )
    }

    /**
     * id and bookmark are put even when null; extras from intentWithExtras are merged afterwards
     * and win on the same keys.
     */
    fun openReport(id: Long? = null, bookmark: String? = null, revelationCoordinates: RevelationCoordinates? = null, intentWithExtras: Intent? = null) {
        val intent = Intent(context, ReportActivity::class.java)
        intent.putExtra("report_criteria_id", id)
        intent.putExtra("report_criteria_bookmark_name", bookmark)
        startActivityWithTransition(intent, revelationCoordinates = revelationCoordinates, originalIntentWithExtras = intentWithExtras)
    }

    /**
     * Each transition element contributes its pair to one scene-transition options bundle; needs
     * the Activity and throws without it.
     */
    fun getTransitionBundles(finalTransitionList: List<TransitionData>): Bundle? {
        val actualActivity = activity ?: error("Router must be initialized from Activity context to use this method")
        return ActivityOptionsCompat.makeSceneTransitionAnimation(
            actualActivity,
            *finalTransitionList.map { it.pair }.toTypedArray()
        ).toBundle()
    }

    fun finishActivity(resultIntent: Intent? = null, ignoreUnrevelation: Boolean = false) {
        val actualActivity = (activity ?: error("Router must be initialized from Activity context to use this method"))
        // RESULT_OK is only set when there is an intent to return; otherwise whatever result was
        // set before is left unchanged.
        if (resultIntent != null) actualActivity.setResult(Activity.RESULT_OK, resultIntent)
        // Activities implementing ActivityRevelationHelper close with their unreveal unless
        // ignoreUnrevelation is true, and are told whether transitions are on.
        if (actualActivity is ActivityRevelationHelper && !ignoreUnrevelation) {
            actualActivity.finishAfterUnRevelation(transitionsEnabled)
        } else {
            // Since activity is non-null here, transitionsEnabled equals
            // ENABLE_ACTIVITY_TRANSITIONS, so plain finish() runs only when that flag is false.
            if (transitionsEnabled) {
                actualActivity.finishAfterTransition()
            } else {
                actualActivity.finish()
            }
        }
    }

    fun goHome(state: HomeState? = null, originalIntentWithExtras: Intent? = null) {
        val intent = Intent(context, HomeActivity::class.java).apply {
            putExtra("EXTRA_FADE_REVEAL", true)
            // init_state is only added for a non-null state; originalIntentWithExtras is merged
            // later and can override it and the fade flag.
            state?.let { putExtra("init_state", it) }
        }
        startActivityWithTransition(intent, originalIntentWithExtras = originalIntentWithExtras)
        // Repeats the no-animation override that startActivityWithTransition also applies.
        activity?.overridePendingTransition(0, 0)
    }

    /**
     * Starts klass as the sole activity in a fresh task and reveals it from revelationCoordinates.
     */
    private fun gotToActivityWithCircleRevelation(
        klass: Class<*>,
        revelationCoordinates: RevelationCoordinates? = null,
        fadeUot: Boolean = false,
        originalIntentWithExtras: Intent? = null
    ) {
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        val intent = Intent(context, klass).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (fadeUot) putExtra("EXTRA_FADE_UNREVEAL", true)
        }

        // Without coordinates, the reveal centres on the display: a 1080 by 1920 screen gives
        // (540, 960), and integer division drops the odd pixel of an odd size.
        startActivityWithTransition(
            intent,
            revelationCoordinates = revelationCoordinates ?: RevelationCoordinates(width / 2, height / 2),
            originalIntentWithExtras = originalIntentWithExtras
        )
    }

    /**
     * Single switch for scene transitions; transitionsEnabled also requires an Activity.
     */
    private val ENABLE_ACTIVITY_TRANSITIONS: Boolean
        get() = true
}
