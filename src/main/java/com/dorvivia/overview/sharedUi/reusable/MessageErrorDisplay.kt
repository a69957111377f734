/*
 * Turns backend error codes and HTTP status codes into user-facing messages, all sent through one
 * MessageDisplay. Both paths send unauthorized cases (UNAUTHORIZED and 401) to handleUnauthorised,
 * which each implementer must supply. Every other case ends in showErrorMessage or
 * showErrorMessageWithAction. Plain errors use LENGTH_LONG, and only the action variant can stay
 * up indefinitely.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Intent
import android.provider.Settings
import android.support.design.widget.Snackbar
import com.dorvivia.overview.core.SmartErrorDisplay
import com.dorvivia.overview.model.BackendException
import com.dorvivia.overview.model.ErrorCode
import com.dorvivia.overview.sharedUi.R
import timber.log.Timber

interface MessageErrorDisplay : SmartErrorDisplay {
    val messageDisplay: MessageDisplay

    fun cancelMessage() {
        messageDisplay.cancelMessage()
    }

    override fun handleBackendError(error: BackendException) {
        // Both throttling codes share one message. FORBIDDEN, NOT_FOUND and any unlisted code are
        // also logged, while the other named cases are not.
        when (error.code) {
            ErrorCode.UNAUTHORIZED -> handleUnauthorised()
            ErrorCode.NUMBER_OF_REQUEST_FOR_IP_EXCEEDED -> showErrorMessage(R.string.error_throttled)
            ErrorCode.NUMBER_OF_REQUEST_FOR_CLIENT_EXCEEDED -> showErrorMessage(R.string.error_throttled)
            ErrorCode.DEMO_ACCOUNT -> showErrorMessage(R.string.error_demo_account)
            ErrorCode.INSUFFICIENT_SUBSCRIPTION -> showErrorMessage(R.string.error_insufficient_subscription)
            ErrorCode.FORBIDDEN -> {
                Timber.e(error, "Backend error")
                showErrorMessage(R.string.error_forbidden)
            }
            ErrorCode.NOT_FOUND -> {
                Timber.e(error, "Backend error")
                showErrorMessage(R.string.error_not_found)
            }
            else -> {
                Timber.e(error, "Backend error")
                showErrorMessage(R.string.error_generic)
            }
        }
    }

    override fun handleHttpErrorCode(errorCode: Int, error: Throwable) {
        // Codes other than 401 and 402, for example 500, fall to handleUnknownError, which logs
        // the error and shows the generic message.
        when (errorCode) {
            401 -> handleUnauthorised()
            402 -> showErrorMessage(R.string.error_payment_required_402)
            else -> handleUnknownError(error)
        }
    }

    /**
     * Abstract here, so every implementer decides what an unauthorized response does.
     */
    override fun handleUnauthorised()

    override fun handleUnknownError(error: Throwable) {
        Timber.e(error, "Backend error")
        showErrorMessage(R.string.error_generic)
    }

    override fun showErrorMessage(stringResId: Int) {
        messageDisplay.showMessage(stringResId, Snackbar.LENGTH_LONG)
    }


    override fun showErrorMessageWithAction(messageResId: Int, actionResId: Int, action: () -> Unit, indefinite: Boolean) {
        // With indefinite true, the message stays until it is dismissed or replaced instead of
        // timing out.
        val length = if (indefinite) {
            Snackbar.LENGTH_INDEFINITE
        } else {
            Snackbar.LENGTH_LONG
        }
        messageDisplay.showMessage(messageResId, length, MessageDisplay.Action(actionResId, action))
    }

    override fun showNetworkError() {
        showErrorMessage(R.string.error_generic)
    }

    override fun showNoNetworkError() {
        // Shown indefinitely, with an action that opens the system Settings screen.
        showErrorMessageWithAction(R.string.error_no_network, R.string.snackbar_action_network_settings, {
            messageDisplay.startActivity(Intent(Settings.ACTION_SETTINGS))
        }, true)
    }

    /**
     * Overload for text that is already resolved, bypassing string resources.
     */
    fun showErrorMessage(string: String) {
        messageDisplay.showMessage(string, Snackbar.LENGTH_LONG)
    }
}
