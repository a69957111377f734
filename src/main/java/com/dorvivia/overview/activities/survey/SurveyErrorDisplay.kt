/*
 * Shows survey fetch and send failures as indefinite messages with a retry action, and sends the
 * user to login when a request is unauthorised.
 */
package com.dorvivia.overview.activities.survey

import com.dorvivia.overview.R
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay

class SurveyErrorDisplay(
  val router: RouterInterface,
  override val messageDisplay: MessageDisplay
) : MessageErrorDisplay {

  override fun handleUnauthorised() = router.goToLogin()

  fun showFetchError(action: (() -> Unit)) {
    // The caller's lambda becomes the retry action, so a retry reruns exactly the failed call.
    showErrorMessageWithAction(
        messageResId = R.string.survey_could_not_fetch,
        actionResId = R.string.retry,
        action = action,
        indefinite = true
    )
  }

  fun showSendError(action: (() -> Unit)) {
    showErrorMessageWithAction(
        messageResId = R.string.survey_could_not_send,
        actionResId = R.string.retry,
        action = action,
        indefinite = true
    )
  }
}
