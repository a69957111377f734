/*
 * Runs the home screen's lifecycle on top of the HomeContract it is given, which supplies every
 * delegated member. init wires the display callbacks and the criteria observer. pause saves the
 * global criteria to storage. resume rebuilds the criteria from the initial defaults plus that
 * stored part, then refreshes checks, offers a survey and syncs navigation.
 */
package com.dorvivia.overview.activities.home

import android.arch.lifecycle.Observer

import com.beltenex.common.surveys.SurveyTrigger
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.Settings
import com.dorvivia.overview.notifications.registry.NotificationsRegistry
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.storage.AppStorage

import timber.log.Timber

class HomeController(contract: HomeContract) : HomeContract by contract, ApplicationInjected {

    private val surveyTrigger by NeedleLocator.LazyCachedValue(this, SurveyTrigger::class.java)
    private val settings by NeedleLocator.LazyCachedValue(this, Settings::class.java)
    private val storage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    private val notificationsRegistry by NeedleLocator.LazyCachedValue(this, NotificationsRegistry::class.java)

    fun init() {
        reportContext.resetDrillDownToTopLevel()

        rangeBarController.init()
        navigationController.init()
        display.init()

        display.onNavigationIconClick = { _, _ ->
            display.page = PageDefinition.DASHBOARD
        }
        display.onSettingsClick = { x, y ->
            router.openSettings(RevelationCoordinates(x, y), display.page)
        }

        // The start page is chosen by ordinal from settings. This runs after display.init, which
        // installs the pager adapter that the page setter moves.
        display.page = PageDefinition.fromOrdinal(settings.initialPage)

        // While lifecycleOwner is active, each non-null criteria value is pushed into the range
        // bar; null values are skipped.
        reportContext.criteriaLiveData.observe(lifecycleOwner, Observer {
            it?.let { rangeBarController.updateRange(it) }
        })
        notificationsRegistry.registerDevice(this)
    }

    fun pause() {
        reportContext.criteria?.let {
            storage.globalCriteria = it.globalCriteria
        }
    }

    fun refresh() {
        errorDisplay.cancelMessage()
        configRefresher.runPeriodicalChecks()
    }

    fun resume() {
        // Only the global part of the criteria survives pause and resume. Everything else starts
        // again from INITIAL_CRITERIA, and the drill-down is reset afterwards.
        reportContext.criteria = AppStorage.Defaults.INITIAL_CRITERIA.withGlobalCriteria(
                storage.globalCriteria)
        reportContext.resetDrillDownToTopLevel()
        configRefresher.runPeriodicalChecks()
        showSurvey()

        navigationController.sync()
    }

    /**
     * Returns without asking for a survey when there is no network. A survey that is found is
     * marked seen before the router opens it.
     */
    private fun showSurvey() {
        //no internet
        if (!hasNetwork) return

        surveyTrigger.getNewSurvey()?.let {
            Timber.w("Got survey to show: $it")
            surveyTrigger.markSurveyAsSeen(it)
            router.openSurvey(it)
        }
    }
}
