/*
 * These are the view hooks for the account screen. Callback properties carry user actions out:
 * timezone change, refresh, rate, feedback, logout and account switching. Setters push client,
 * name, email and subscription details in. The fragment calls init() from onViewCreated.
 */
package com.dorvivia.overview.activities.settings.account

import org.threeten.bp.ZoneId

interface AccountDisplay {
    var onTimeZoneChange: (ZoneId) -> Unit
    var onRateUsClick: (() -> Unit)?
    var onFeedbackClick: ((Int, Int) -> Unit)?
    var onLogoutClick: (() -> Unit)?
    var onUserAccountsClick: (() -> Unit)?
    var onRefresh: () -> Unit
    var isLoading: Boolean
    var timezone: ZoneId
    fun init()
    fun setCurrentClientName(name: String?)
    fun setAccountName(name: String, secondName: String)
    fun setAccountEmail(email: String?)
    fun showClientSelector(show: Boolean)
    fun showSubscriptionInfo(show: Boolean)
    fun setSubscriptionPlanName(name: String)
    fun setSubscriptionPlan(planName: String, monthlyPrice: Double?, overagePrice: Double?)
}
