/*
 * Decides whether a survey id from Firebase Remote Config should be offered to the user.
 * fetchRemoteConfig pulls and activates new values in the background. getNewSurvey then returns
 * the active id only if it is non-empty, absent from appStorage.seenSurveys, and the app's first
 * launch is over a day old. markSurveyAsSeen adds an id so that later checks skip it.
 */
package com.dorvivia.overview.reporting

import com.beltenex.common.surveys.SurveyTrigger
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.beltenex.needle.SingletonProvider
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.dorvivia.overview.storage.AppStorage

import org.threeten.bp.LocalDateTime

import timber.log.Timber

/**
 * Firebase implementation for the survey triggering.
 */
class FirebaseSurveyTrigger : SurveyTrigger, ApplicationInjected {

    class SelfProvider : SingletonProvider<SurveyTrigger>() {
        override fun create(): SurveyTrigger = FirebaseSurveyTrigger()
    }

    companion object {
        const val SURVEY_FIELD_ID = "surveyId"
    }

    private val appStorage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        // An empty default makes getString return an empty id until a fetched value is activated,
        // which getNewSurvey treats as no survey.
        remoteConfig.setDefaults(mapOf(
                SURVEY_FIELD_ID to ""
        ))
    }

    /**
     * Stores the current time as first launch when none is stored, so the very first call returns
     * false; a stored time 25 hours ago gives true, 23 hours ago false.
     */
    private fun firstLaunchOldEnough(): Boolean {
        if (appStorage.firstLaunchTime == null) {
            appStorage.firstLaunchTime = LocalDateTime.now()
        }
        val firstLaunch = appStorage.firstLaunchTime
        return firstLaunch?.isBefore(LocalDateTime.now().minusDays(1L)) ?: false
    }

    override fun getNewSurvey(): String? {
        val seenSurveys = appStorage.seenSurveys
        val currentSurvey = remoteConfig.getString(SURVEY_FIELD_ID)

        val isSurveyNew = currentSurvey.isNullOrEmpty().not() && !seenSurveys.contains(
                currentSurvey)

        // Runs even when no survey is new, so the first launch time is recorded on the first check
        // either way.
        val isFirstLaunchOldEnough = firstLaunchOldEnough()

        return if (isSurveyNew && isFirstLaunchOldEnough) currentSurvey else null
    }

    override fun fetchRemoteConfig() {
        Timber.d("Fetching configuration from TagManager")
        remoteConfig.fetch().addOnCompleteListener(object : OnCompleteListener<Void> {
            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    // Fetched values stay unused until activated; only after this does
                    // getNewSurvey see the new survey id.
                    remoteConfig.activateFetched()
                    Timber.d("Got new configuration from TagManager. Current survey: ${remoteConfig.getString(
                            SURVEY_FIELD_ID)}")
                } else {
                    Timber.w(task.exception, "Failed to fetch new configuration")
                }
            }
        })
    }

    override fun markSurveyAsSeen(surveyId: String) {
        // Builds a new collection and assigns it back, so the change goes through the appStorage
        // setter.
        appStorage.seenSurveys = appStorage.seenSurveys + surveyId
    }
}
