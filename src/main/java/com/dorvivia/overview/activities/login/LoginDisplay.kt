/*
 * Abstracts the login screen so a controller can read and write the entered username, password and
 * MFA code. It can also assign click callbacks and switch the screen between standard and MFA
 * input, loading and content, and per-field errors.
 */
package com.dorvivia.overview.activities.login

import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

interface LoginDisplay {
    var username: String
    var password: String
    var mfa: String

    var onLoginClick: (() -> Unit)?
    var onLoginAsGuestClick: (() -> Unit)?
    var onCopyrightClick: (() -> Unit)?
    var onSignUpClick: (() -> Unit)?
    var onSwitchClient: ((Profile, Client) -> Unit)?

    fun showAccountSelectionDialog(profile: Profile)
    fun switchToMfaField()
    fun switchToStandardField()
    fun setFocusOnPasswordField()
    fun showContent()
    fun showLoading()
    fun showUsernameError()
    fun showPasswordError()
    fun showMfaError()
    fun showLogoutMessage(stringId: Int)
}
