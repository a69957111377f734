/*
 * Declares what a home screen implementation exposes: its displays, navigation, routing,
 * messaging, state, lifecycle owner and range controller, plus the report context and job holding
 * it inherits. HomeActivity implements it by building most members lazily and returning itself for
 * the lifecycle owner.
 */
package com.dorvivia.overview.activities.home

import android.arch.lifecycle.LifecycleOwner
import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.UserConfigRefresher
import com.dorvivia.overview.activities.navigation.NavigationController
import com.dorvivia.overview.activities.navigation.NavigationDisplay
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.views.rangeToolbar.RangeController

interface HomeContract : HasReportContext, JobHolder {

    val navigationDisplay: NavigationDisplay

    val display: HomeDisplay

    val lifecycleOwner: LifecycleOwner

    /**
     * Mutable so implementers can replace the whole state object.
     */
    var state: HomeState

    val navigationController: NavigationController

    /**
     * In HomeActivity this is computed on every read.
     */
    val hasNetwork: Boolean

    val configRefresher: UserConfigRefresher

    val messageDisplay: MessageDisplay

    val errorDisplay: MessageErrorDisplay

    val rangeBarController: RangeController

    val router: RouterInterface
}
