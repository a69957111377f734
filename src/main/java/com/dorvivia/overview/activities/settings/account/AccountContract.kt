/*
 * The host activity implements this so the account fragment can borrow its router and error
 * display.
 */
package com.dorvivia.overview.activities.settings.account

import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.RouterInterface

interface AccountContract {

    val router: RouterInterface
    val errorDisplay: ErrorDisplay
}
