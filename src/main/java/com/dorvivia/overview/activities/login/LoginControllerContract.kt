/*
 * Declares the collaborators that a login controller works through: the login and activity
 * displays, a router, a user config refresher and an error display, on top of JobHolder.
 */
package com.dorvivia.overview.activities.login

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.common.framework.activities.ActivityDisplay
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.UserConfigRefresher

interface LoginControllerContract : JobHolder {
    val loginDisplay: LoginDisplay
    val activityDisplay: ActivityDisplay
    val router: RouterInterface
    val userConfigRefresher: UserConfigRefresher
    val errorDisplay: ErrorDisplay
}
