/*
 * Base for error displays whose messages default to a SnackbarDisplay bound to the given activity.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.app.Activity

abstract class MessageErrorDisplayClass(
        activity: Activity,
        override val messageDisplay: MessageDisplay = SnackbarDisplay(activity)) : MessageErrorDisplay
