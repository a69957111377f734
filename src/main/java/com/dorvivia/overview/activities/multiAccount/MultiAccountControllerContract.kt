package com.dorvivia.overview.activities.multiAccount

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface

/**
 * What the accounts screen gives its controller: the accounts view, error display and navigation,
 * plus the job its requests run in.
 */
interface MultiAccountControllerContract : JobHolder {
    val router: RouterInterface
    val errorDisplay: ErrorDisplay
    val userAccountsDisplay: AccountsDisplay
}
