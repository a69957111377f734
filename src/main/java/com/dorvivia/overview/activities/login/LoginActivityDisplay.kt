/*
 * Implements the login screen display on top of an Activity's views, looking each view up by id on
 * every access instead of holding references. init() must run once the activity's layout with
 * these ids is in place, since every lookup dereferences the result. Click listeners call whatever
 * callback is assigned at click time, so a controller can assign callbacks before or after init.
 * Each text change clears that field's error and rechecks whether the login button may be enabled.
 * showLoading and showContent toggle the form between the loading and editable states.
 */
package com.dorvivia.overview.activities.login

import com.beltenex.common.framework.ActivityHolder
import com.beltenex.common.framework.bindView

import android.app.Activity
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatButton
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.beltenex.common.framework.dpToPx
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.login.dialog.MultiAccountDialogFragment
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.sharedUi.DorviviaIcons
import com.dorvivia.overview.sharedUi.loadinglayout.NewLoadingLayout
import com.dorvivia.overview.sharedUi.reusable.KeyboardUtils
import com.dorvivia.overview.sharedUi.reusable.StyledSnackbar

import java.util.Calendar

class LoginActivityDisplay(override val activity: Activity) : LoginDisplay, ActivityHolder {

    private val content: ViewGroup by bindView(android.R.id.content)

    /**
     * Reads and writes the EditText directly with no stored copy; setting it fires the field's
     * ErrorWatcher like typing does.
     */
    override var username: String
        get() = activity.findViewById<EditText>(R.id.usernameEditView).text.toString()
        set(value) = activity.findViewById<EditText>(R.id.usernameEditView).setText(value)

    override var password: String
        get() = activity.findViewById<EditText>(R.id.passwordEditView).text.toString()
        set(value) = activity.findViewById<EditText>(R.id.passwordEditView).setText(value)

    override var mfa: String
        get() = activity.findViewById<EditText>(R.id.mfaEditView).text.toString()
        set(value) = activity.findViewById<EditText>(R.id.mfaEditView).setText(value)

    /**
     * Each callback defaults to a no-op and is invoked with ?.invoke, so assigning null makes that
     * click do nothing.
     */
    override var onLoginClick: (() -> Unit)? = {}
    override var onLoginAsGuestClick: (() -> Unit)? = {}
    override var onCopyrightClick: (() -> Unit)? = {}
    override var onSignUpClick: (() -> Unit)? = {}
    override var onSwitchClient: ((Profile, Client) -> Unit)? = { _, _ -> }

    /**
     * Reads true only when both buttons are enabled; the setter also toggles the username and
     * password fields but leaves the MFA field as it is.
     */
    private var formEnabled: Boolean
        get() = activity.findViewById<AppCompatButton>(R.id.loginButtonView).isEnabled &&
                activity.findViewById<AppCompatButton>(R.id.demoLoginButtonView).isEnabled
        set(value) {
            activity.findViewById<AppCompatButton>(R.id.demoLoginButtonView).isEnabled = value
            activity.findViewById<AppCompatButton>(R.id.loginButtonView).isEnabled = value
            activity.findViewById<EditText>(R.id.usernameEditView).isEnabled = value
            activity.findViewById<EditText>(R.id.passwordEditView).isEnabled = value
        }

    companion object {
        /**
         * Used by lockLoginIfCredentialsTooShort: a 4-character password keeps login disabled, and
         * 5 characters enables it if the username is not empty.
         */
        private const val PASSWORD_MIN_LENGTH = 5
    }

    fun init() {
        finishBuildingLayout()
        activity.findViewById<AppCompatButton>(R.id.loginButtonView).setOnClickListener { onLoginClick?.invoke() }
        activity.findViewById<AppCompatButton>(R.id.demoLoginButtonView).setOnClickListener { onLoginAsGuestClick?.invoke() }
        activity.findViewById<LinearLayout>(R.id.signUpButton).setOnClickListener { onSignUpClick?.invoke() }
        activity.findViewById<TextView>(R.id.copyrightTextView).setOnClickListener { onCopyrightClick?.invoke() }

        enableHidingCopyrightOnKeyboard()

        activity.findViewById<EditText>(R.id.usernameEditView).watchError(activity.findViewById<TextInputLayout>(R.id.usernameInputLayout))
        activity.findViewById<EditText>(R.id.passwordEditView).watchError(activity.findViewById<TextInputLayout>(R.id.passwordInputLayout))
        activity.findViewById<EditText>(R.id.mfaEditView).watchError(activity.findViewById<TextInputLayout>(R.id.mfaInputLayout))

        // Watchers only react to later edits, so this sets the starting state for any text already
        // in the fields.
        lockLoginIfCredentialsTooShort()
    }


    private fun enableHidingCopyrightOnKeyboard() {
        KeyboardUtils.addKeyboardToggleListener(activity, object : KeyboardUtils.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) {
                val copyrightTextView = activity.findViewById<TextView>(R.id.copyrightTextView)
                copyrightTextView.visibility = if (isVisible) View.GONE else View.VISIBLE
            }
        })
    }


    private fun finishBuildingLayout() {
        val copyrightString: String = activity.resources.getString(R.string.login_copyright)

        val copyrightTextView = activity.findViewById<TextView>(R.id.copyrightTextView)

        // The resource string is a format template that receives the current calendar year as its
        // argument.
        copyrightTextView.text = String.format(
                copyrightString,
                Calendar.getInstance().get(Calendar.YEAR)
        )

        // Puts a 15dp password icon on the left side of the field, with 10dp of padding converted
        // to pixels on the next statement.
        activity.findViewById<EditText>(R.id.passwordEditView).setCompoundDrawables(
                IconDrawable(activity, DorviviaIcons.vu_password)
                    .sizeDp(15)
                    .colorRes(R.color.icon),
                null,
                null,
                null
        )

        activity.findViewById<EditText>(R.id.passwordEditView).compoundDrawablePadding = activity.dpToPx(10)

        activity.findViewById<EditText>(R.id.usernameEditView).setCompoundDrawables(
                IconDrawable(activity, DorviviaIcons.vu_contact_information)
                        .sizeDp(15)
                        .colorRes(R.color.icon),
                null,
                null,
                null
        )

        activity.findViewById<EditText>(R.id.usernameEditView).compoundDrawablePadding = activity.dpToPx(10)
    }

    private fun lockLoginIfCredentialsTooShort() {
        val loginButton = activity.findViewById<AppCompatButton>(R.id.loginButtonView)
        // Affects only the main login button and ignores the MFA text; for example, username "a"
        // with password "12345" enables it, and an empty username disables it.
        loginButton.isEnabled = password.length >= PASSWORD_MIN_LENGTH && username.isNotEmpty()
    }

    private fun EditText.watchError(textInputLayout: TextInputLayout) {
        addTextChangedListener(ErrorWatcher(textInputLayout))
    }


    override fun showLogoutMessage(stringId: Int) {
        val contentView: View = activity.window.decorView.findViewById<View>(android.R.id.content)
        // Shows a long-duration snackbar anchored to the window's content view.
        val snackbar = StyledSnackbar.make(contentView, stringId, Snackbar.LENGTH_LONG)

        snackbar.show()
    }

    override fun showLoading() {
        // Disables input before the loading layout appears, so there are no clicks or edits while
        // a request runs.
        formEnabled = false
        activity.findViewById<NewLoadingLayout>(R.id.loadingLayout).showLoading()
    }

    override fun switchToStandardField() {
        // Undoes switchToMfaField by hiding the MFA input and showing the credential inputs and
        // the guest button again.
        activity.findViewById<TextInputLayout>(R.id.mfaInputLayout).visibility = View.GONE
        activity.findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.VISIBLE
        activity.findViewById<TextInputLayout>(R.id.usernameInputLayout).visibility = View.VISIBLE
        activity.findViewById<AppCompatButton>(R.id.demoLoginButtonView).visibility = View.VISIBLE
    }

    override fun showAccountSelectionDialog(profile: Profile) {
        // Passes the callback value held at this moment, so reassigning onSwitchClient later does
        // not reach a dialog that is already shown.
        MultiAccountDialogFragment(profile, onSwitchClient).show(activity.fragmentManager, "dialog")
    }

    override fun switchToMfaField() {
        activity.findViewById<TextInputLayout>(R.id.mfaInputLayout).visibility = View.VISIBLE
        activity.findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE
        activity.findViewById<TextInputLayout>(R.id.usernameInputLayout).visibility = View.GONE
        activity.findViewById<AppCompatButton>(R.id.demoLoginButtonView).visibility = View.GONE
    }

    override fun showContent() {
        // Enabling the form turns on the login button unconditionally, so the length rule is
        // applied again afterwards on the next line.
        formEnabled = true
        activity.findViewById<NewLoadingLayout>(R.id.loadingLayout).showContent()
        lockLoginIfCredentialsTooShort()
    }

    override fun showUsernameError() {
        // The error stays until the next text change in this field, when ErrorWatcher clears it.
        activity.findViewById<TextInputLayout>(R.id.usernameInputLayout).error = activity.resources.getString(R.string.login_must_not_be_empty)
    }

    override fun showMfaError() {
        activity.findViewById<TextInputLayout>(R.id.mfaInputLayout).error = activity.resources.getString(R.string.mfa_must_not_be_empty)
    }

    override fun setFocusOnPasswordField() {
        activity.findViewById<EditText>(R.id.passwordEditView).requestFocus()
    }

    override fun showPasswordError() {
        activity.findViewById<TextInputLayout>(R.id.passwordInputLayout).error = activity.resources.getString(R.string.password_must_not_be_empty)
    }


    /**
     * On every change to its field, clears that field's error and re-evaluates the login button;
     * the MFA field triggers that check too, although the check does not read it.
     */
    private inner class ErrorWatcher(val textInputLayout: TextInputLayout) : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            textInputLayout.error = null
            lockLoginIfCredentialsTooShort()
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
    }
}
