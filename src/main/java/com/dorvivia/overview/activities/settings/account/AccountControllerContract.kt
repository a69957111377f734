/*
 * AccountFragment implements this to expose the router, error display, account and multi-row
 * displays, and JobHolder job tracking.
 */
package com.dorvivia.overview.activities.settings.account

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface

interface AccountControllerContract : JobHolder {
    val router: RouterInterface
    val errorDisplay: ErrorDisplay
    val accountDisplay: AccountDisplay
    val multiRowInfoDisplay: MultiRowInfoDisplay
}
