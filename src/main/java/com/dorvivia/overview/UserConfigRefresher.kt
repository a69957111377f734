/*
 * Refreshes the signed-in user's configuration from the portal: the profile and active client, a
 * plan check, custom conversions, saved bookmarks, campaign tags and the timezone list. The entry
 * point is runPeriodicalChecks, which starts two coroutines. The first fetches the remote survey
 * config, reloads the profile and client, rebuilds the bookmarks and then refreshes the timezones,
 * in that order. The second reloads the tags. Bookmark state lives in CriteriaVault and is rebuilt
 * from the profile preferences kept in AppStorage.
 */
package com.dorvivia.overview

import com.beltenex.common.surveys.SurveyTrigger
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.UserPresets
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.model.campaigns.ItemDetailResource
import com.dorvivia.overview.model.profile.Bookmark
import com.dorvivia.overview.model.profile.ProfilePreferences
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.storage.BookmarkTranslator
import com.dorvivia.overview.storage.CriteriaVault
import org.greenrobot.eventbus.EventBus
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import timber.log.Timber

class UserConfigRefresher(contract: UserConfigContract) : UserConfigContract by contract, ApplicationInjected {
    private val sessionManager: SessionManager by NeedleLocator.LazyCachedValue(this, SessionManager::class.java)
    private val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
    private val storage: AppStorage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)
    private val userPresets: UserPresets by NeedleLocator.LazyCachedValue(this, UserPresets::class.java)
    private val criteriaVault: CriteriaVault by NeedleLocator.LazyCachedValue(this, CriteriaVault::class.java)
    private val surveyTrigger: SurveyTrigger by NeedleLocator.LazyCachedValue(this, SurveyTrigger::class.java)

    /**
     * Bookmarks that are marked edited and have at least one filter get their criteria cached.
     * Then every bookmark's edited flag is cleared, so the same edit is not cached again on the
     * next refresh.
     */
    private fun cacheEditedBookmarks() {
        criteriaVault.bookmarks
                .filter {
                    it.edited && it.criteria.filters.list.isNotEmpty()
                }.forEach {
                    criteriaVault.cacheCriteria(it.criteria)
                }
        criteriaVault.bookmarks = criteriaVault.bookmarks.map { it.copy(edited = false) }

    }

    /**
     * The order matters because buildAndUpdateBookmarks reads the profile preferences that
     * refreshProfileAndClient stores. If that refresh returns false, the later steps still run on
     * whatever preferences were stored before.
     */
    private fun refreshProfileAndClientAsync() = launch {
        surveyTrigger.fetchRemoteConfig()
        refreshProfileAndClient()

        buildAndUpdateBookmarks()
        updateTimezonesListIfNeeded()
    }

    private fun refreshTags() = launch {
        try {
            val tagResource = portal.getTagCollection("", ItemDetailResource.EntityType.CAMPAIGN)
            // Null tags are stored as an empty list.
            userPresets.tags = tagResource.tags.orEmpty()
        } catch (e: Throwable) {
            timber.log.Timber.d(e, "error while fetching tags")
        }
    }

    /**
     * Each preferences entry becomes a Bookmark named by its key, with edited set to false.
     * Entries whose criteria cannot be translated are dropped, and a null bookmark map gives an
     * empty list.
     */
    private fun translatedBookmarks(profilePreferences: ProfilePreferences): List<Bookmark> {
        return profilePreferences.bookmarks?.map { (key, value) ->
            BookmarkTranslator.getCriteriaFromBookmark(value)?.let { criteria -> Bookmark(key, criteria, false, value) }
        }?.filterNotNull().orEmpty()
    }

    internal suspend fun buildAndUpdateBookmarks() {
        cacheEditedBookmarks()
        val profilePreferences = storage.profilePreferences
        val bookmarks = profilePreferences?.let { translatedBookmarks(it) }.orEmpty()
        if (criteriaVault.bookmarks.size != bookmarks.size) {
            criteriaVault.bookmarks = bookmarks
        }
        criteriaVault.bookmarks = fetchMissingNamesForFilters(bookmarks)
        // Listeners are told to reload content only after the vault holds the rebuilt bookmarks.
        EventBus.getDefault().post(EventBusMessageEvent.RELOAD_CONTENT)
    }

    // Fills in item names for bookmark filters; a filter whose lookup fails is kept unchanged
    internal suspend fun fetchMissingNamesForFilters(
        bookmarks: List<Bookmark>
    ) : List<Bookmark> {
        return bookmarks.map { bookmark ->
            bookmark.updateFiltersInCriteria(
                bookmark.criteria.filters.list.map { filter ->
                    try {
                        // Lookups run one at a time, one call per filter. For example, 3 bookmarks
                        // with 2 filters each make 6 sequential calls.
                        val details = portal.getItemAsync(filter.filter, filter.id)
                        filter.copy(rowName = details.name)
                    } catch (t: Throwable) {
                        Timber.e(t, "Unable to fetch filer details for grouping ${filter.filter}")
                        filter
                    }

                }
            )
        }
    }

    internal suspend fun refreshProfileAndClient(): Boolean {
        try {
            // The preferences are awaited only later, so their result is used after the startup
            // data has been handled.
            val preferences = portal.getPreferences()
            val accountResources = portal.getStartupDataAsync()
            // A plan that is present but not ok shows an error, logs the user out and ends the
            // refresh with false. A missing plan passes this check.
            accountResources.plan?.takeIf { !it.isOk() } ?.let {
                errorDisplay.showErrorMessage(R.string.error_no_plan)
                sessionManager.logout(portal, router, errorDisplay)
                return false
            }
            accountResources.customConversions?.customConversions?.let {
                userPresets.customConversionsConfig = it
            }
            // The client is chosen in this order: the membership matching the current client id,
            // then the session's current client, then the user's default client.
            val client = accountResources.user.memberships.find { it.client.id == sessionManager.currentClientId }?.client
                    ?: sessionManager.currentClient
                    ?: accountResources.user.defaultClient
            sessionManager.openClient(accountResources.user, client, accountResources.plan, accountResources.features)

            // Preferences are stored only after the client is opened. If awaiting them throws, the
            // error is handled and the method returns false.
            storage.profilePreferences = preferences.await()
            return true
        } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
            errorDisplay.handleError(e)
            return false
        }
    }

    fun runPeriodicalChecks() {
        refreshProfileAndClientAsync()
        refreshTags()
        // The timestamp is set as soon as both coroutines are launched, not when they finish.
        storage.lastUserConfigRefresh = LocalDateTime.now()
    }

    @Suppress("MaxLineLength")
    internal suspend fun updateTimezonesListIfNeeded(): Boolean {
        val currentList = storage.storedTimezoneList
        // A new list is fetched when none is stored or the stored one was created more than a day
        // ago. Otherwise the method returns true at once.
        if (
            currentList == null
            || currentList.creationDate.isBefore(ZonedDateTime.now().minusDays(1))
        ) {
            try {
                val newList = portal.getTimezonesAsync().map {
                    // The offset counts whole hours, because integer division truncates the
                    // seconds. So +05:30 (19800 s) gives 5, and -03:30 (-12600 s) gives -3. The
                    // list is sorted ascending by this value.
                    AppStorage.StoredTimezoneItem(
                        it.name,
                        ZoneId.of(it.code).getRules()
                            .getOffset(Instant.now()).totalSeconds / 3600,
                        it.code
                    )
                }.sortedBy { it.offset }
                storage.storedTimezoneList = AppStorage.StoredTimezones(ZonedDateTime.now(), newList)

                Timber.i(newList.toString())
                return true
            } catch (e: Throwable) {
                // An error is shown only when there is no list at all. When a stale list exists,
                // it is kept and the failure is only logged.
                if (currentList == null){
                    errorDisplay.handleError(e)
                }

                Timber.e(e, "Unable to update timezone List!!!")
                return false
            }

        } else {
            return true
        }

    }
}
