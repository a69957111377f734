/*
 * Host-side pieces the settings controller borrows by delegation: error display, job holder,
 * display and custom-rules navigation.
 */
package com.dorvivia.overview.notifications.settings

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay

internal interface NotificationsSettingsContract {

    val errorDisplay: ErrorDisplay
    val jobHolder: JobHolder
    val display: NotificationsSettingsDisplay

    fun openCustomRulesFragment()
}
