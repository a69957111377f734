/*
 * Defines an analytics reporter with built-in helpers for named timers and event counters, kept in
 * maps the implementer supplies. startTimer must precede stopTimer for a real duration. Sending
 * events and tagging the user, screen and plan are left to implementers.
 */
package com.dorvivia.overview.core

import android.app.Activity

import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

interface StatsReporter {
    val eventMap: HashMap<String, Int>

    fun startTimer(timerName: String) {
        timerMap[timerName] = System.currentTimeMillis()
    }

    val timerMap: HashMap<String, Long>

    /**
     * Returns the milliseconds elapsed since startTimer, e.g. a start at 1000 and a stop at 1750
     * gives 750, or -1 when no timer was started. The start entry is kept, so a later stop
     * measures from the same start.
     */
    fun stopTimer(timerName: String): Long {
        val millisAfter = System.currentTimeMillis()
        val millisBefore = if (timerMap.containsKey(timerName)) timerMap[timerName] ?: 0 else 0
        return if (millisBefore != 0L) millisAfter - millisBefore else -1
    }

    fun increaseCounter(counterName: String) {
        val startCount = if (eventMap.containsKey(counterName)) eventMap[counterName] ?: 0 else 0
        eventMap[counterName] = startCount + 1
    }

    /**
     * Returns the count so far and resets it to zero, so two calls after three increments give 3,
     * then 0.
     */
    fun consumeEventCounter(counterName: String): Int {
        val amount = if (eventMap.containsKey(counterName)) eventMap[counterName] ?: 0 else 0
        eventMap[counterName] = 0
        return amount
    }

    var reportingEnabled: Boolean

    fun reportEvent(event: String, params: Map<String, String>? = null)

    fun reportEvent(event: String, vararg params: Pair<String, String>)

    enum class Screen {
        Home, Dashboard, Reports, Account, Inbox, Report, Detail, Login, Survey, DashboardWidgetCustomization, Support, Image, MultiAccount
    }

    fun setUser(profile: Profile, client: Client)

    fun setCurrentScreen(activity: Activity, screen: Screen)

    fun setPlan(plan: String)

    fun flush()
}
