/*
 * Contract for showing account details and balance as rows, and for clearing them.
 */
package com.dorvivia.overview.activities.settings.account

import com.dorvivia.overview.model.profile.AccountBalance

interface MultiRowInfoDisplay {
    fun showAccountDetails(accountInfo: AccountInfo?)
    fun showAccountBalance(accountBalance: AccountBalance?)
    fun removeDetails()
}
