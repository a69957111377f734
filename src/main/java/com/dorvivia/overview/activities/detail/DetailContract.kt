/*
 * Lists what the detail screen's logic needs from its host: DetailActivityParams, a persisted
 * DetailActivityState, job holding, a report column data provider, an error display and a snackbar
 * display, the clipboard, the DetailDisplay view and a router.
 */
package com.dorvivia.overview.activities.detail

import android.content.ClipboardManager

import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.framework.activities.HasActivityParams
import com.beltenex.common.framework.activities.HasPersistedStateGson
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay

interface DetailContract : HasActivityParams<DetailActivityParams>,
        HasPersistedStateGson<DetailActivityState>, JobHolder {

    val reportColumnDataProvider: ReportColumnDataProvider

    val errorDisplay: MessageErrorDisplay

    val snackbarDisplay: MessageDisplay

    val clipboardManager: ClipboardManager

    val detailDisplay: DetailDisplay

    val router: RouterInterface
}
