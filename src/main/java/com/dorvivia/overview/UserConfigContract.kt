/*
 * Requires its implementer to be a JobHolder that exposes a router and an error display.
 */
package com.dorvivia.overview

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay

interface UserConfigContract : JobHolder {

    val router: RouterInterface

    val errorDisplay: ErrorDisplay
}
