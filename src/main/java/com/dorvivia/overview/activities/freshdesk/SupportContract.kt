/*
 * Lists what the support screen exposes: a job holder, the form display, the error display and a
 * call that closes the screen.
 */
package com.dorvivia.overview.activities.freshdesk

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.ErrorDisplay

interface SupportContract : JobHolder {

    fun finishActivity()

    val display: SupportDisplay

    val errorDisplay: ErrorDisplay
}
