/*
 * A contract for a screen that shows errors to the user from string resources, with an optional
 * action, from thrown errors, or from HTTP codes.
 */
package com.beltenex.common.framework

interface ErrorDisplay {
    fun showErrorMessage(stringResId: Int)
    fun showErrorMessageWithAction(messageResId: Int, actionResId: Int, action: () -> Unit, dismissOnAction: Boolean = false)
    fun handleError(error: Throwable)
    fun handleHttpErrorCode(errorCode: Int, error: Throwable)
}
