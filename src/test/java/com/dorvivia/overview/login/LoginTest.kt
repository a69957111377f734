/*
 * Drives the login screen and the accounts screen against the stub server and checks both the UI
 * and the server's recorded state. Each test gets a fresh server from AppTestHost in setUp and
 * hands it back in tearDown. Activities are built with Robolectric, and asynchronous results are
 * awaited by polling with AppTestHost.waitUntil. Assertions read the app's AppStorage through the
 * global locator and the server's data directly, so each test sees both what the login stored and
 * which tokens, keys and requests it left on the server.
 */
package com.dorvivia.overview.login

import android.content.Intent
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.activities.login.dialog.MultiAccountDialogFragment
import com.dorvivia.overview.activities.multiAccount.MultiAccountActivity
import com.dorvivia.overview.activities.settings.SettingsActivity
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.stubserver.TokenKind
import com.dorvivia.overview.testing.AppTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logging in, guest login, sign-up links, choosing the client account. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var server: StubServer
    /**
     * A getter, so each read looks the storage up in the global locator again instead of keeping
     * one instance.
     */
    private val storage get() = ApplicationInjected.globalLocator[AppStorage::class.java]

    @Before
    fun setUp() {
        server = AppTestHost.start()
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /**
     * setup takes the activity through create, start and resume; visible then attaches its window,
     * whose views the text helpers read.
     */
    private fun openLogin() = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()

    /** Waits until the login attempt has ended: the form is usable again. */
    private fun awaitForm(login: LoginActivity) =
        AppTestHost.waitUntil { login.findViewById<Button>(R.id.demoLoginButtonView).isEnabled }

    /**
     * Collects every TextView's text depth-first, including hidden views and EditTexts and
     * Buttons, which are TextViews too.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * True only when some TextView's whole text equals the string resource; a message embedded in
     * longer text does not count.
     */
    private fun shows(login: LoginActivity, stringId: Int) = login.getString(stringId) in texts(login.window.decorView)

    @Test
    fun loggingInReachesHomeWithTheSessionStored() {
        val owner = server.data.account(AppTestHost.OWNER_EMAIL)
        // Without a plan the login is refused, as the MFA test shows, so the owner is given one
        // first.
        owner.plan = StubPlan(code = "PRO", name = "Pro")
        // From the launcher activity, which sends to the login screen while no session is stored
        val launcher = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        val login = AppTestHost.follow(launcher, LoginActivity::class.java)
        AppTestHost.submitLogin(login, AppTestHost.OWNER_EMAIL, AppTestHost.OWNER_PASSWORD)

        AppTestHost.follow(login, HomeActivity::class.java)
        assertTrue(login.isFinishing)
        // single fails unless the login created exactly one access key, and that key's id and
        // secret must be what the app stored.
        val key = server.data.accessKeys.single()
        assertEquals(key.id, storage.accessId)
        assertEquals(key.key, storage.accessKey)
        // The session token from the access key replaced the integration token, which was ended
        assertEquals(server.data.tokens.single { it.kind == TokenKind.SESSION }.value, storage.token)
        assertTrue(server.data.tokens.single { it.kind == TokenKind.INTEGRATION }.revoked)
        // The stored client is the owner's default one, and the stored plan is the one set above.
        assertEquals(owner.defaultClientId, storage.storedClient?.id)
        assertEquals("PRO", storage.plan?.code)
        // The typed e-mail is kept as the last login.
        assertEquals(AppTestHost.OWNER_EMAIL, storage.lastLogin)
    }

    @Test
    fun anAccountWithoutAPlanIsRefusedWithItsMessageAndItsSessionWiped() {
        // The MFA account has one client and, like every account of the server, no plan
        val login = openLogin()
        AppTestHost.submitLogin(login, "mfa@overview.test", "mfa-password")
        // The code field appearing is the sign that the server asked for a second factor.
        AppTestHost.waitUntil { login.findViewById<View>(R.id.mfaInputLayout).visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.mfaEditView).setText("246810")
        login.findViewById<Button>(R.id.loginButtonView).performClick()
        AppTestHost.waitUntil { shows(login, R.string.error_no_plan) }

        assertFalse(login.isFinishing)
        // No screen was started, and every session value the login had stored has been cleared
        // again.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(storage.token)
        assertNull(storage.accessKey)
        assertNull(storage.storedClient)
        assertNull(storage.storedProfile)
    }

    @Test
    fun aWrongPasswordShowsTheLoginErrorAndTheButtonWaitsForALongEnoughPassword() {
        val login = openLogin()
        val button = login.findViewById<Button>(R.id.loginButtonView)
        login.findViewById<EditText>(R.id.usernameEditView).setText(AppTestHost.OWNER_EMAIL)
        // Four characters keep the button disabled and a fifth enables it, so the shortest
        // password accepted is five characters.
        login.findViewById<EditText>(R.id.passwordEditView).setText("abcd")
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.passwordEditView).setText("abcde")
        assertTrue(button.isEnabled)

        button.performClick()
        AppTestHost.waitUntil { shows(login, R.string.login_error) }
        awaitForm(login)
        // After the refusal the password is emptied, and this disables the button again.
        assertEquals("", login.findViewById<EditText>(R.id.passwordEditView).text.toString())
        assertFalse(button.isEnabled)
        assertNull(storage.token)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun anMfaAccountIsAskedForItsCodeAndAWrongCodeIsRefused() {
        val login = openLogin()
        AppTestHost.submitLogin(login, "mfa@overview.test", "mfa-password")
        AppTestHost.waitUntil { login.findViewById<View>(R.id.mfaInputLayout).visibility == View.VISIBLE }
        awaitForm(login)
        // While the code is asked for, the password field is hidden and the code field already
        // shows its empty-code error.
        assertEquals(View.GONE, login.findViewById<View>(R.id.passwordInputLayout).visibility)
        assertEquals(login.getString(R.string.mfa_must_not_be_empty),
            login.findViewById<TextInputLayout>(R.id.mfaInputLayout).error?.toString())
        // No password was sent before the code was asked for
        assertTrue(server.data.requests.none { it.startsWith("POST /portal/auth/session") })

        login.findViewById<EditText>(R.id.mfaEditView).setText("111111")
        login.findViewById<Button>(R.id.loginButtonView).performClick()
        AppTestHost.waitUntil { shows(login, R.string.login_error) }
        awaitForm(login)
        // A wrong code sends the form back to the password step, with the password cleared and no
        // token stored.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.passwordInputLayout).visibility)
        assertEquals(View.GONE, login.findViewById<View>(R.id.mfaInputLayout).visibility)
        assertEquals("", login.findViewById<EditText>(R.id.passwordEditView).text.toString())
        assertNull(storage.token)
    }

    @Test
    fun theGuestButtonLogsInWithTheConfiguredGuestAccount() {
        // The guest account needs a plan to get past the check that the MFA test exercises.
        server.data.account("guest@overview.test").plan = StubPlan(code = "DEMO", name = "Demo")
        val login = openLogin()
        login.findViewById<Button>(R.id.demoLoginButtonView).performClick()

        AppTestHost.follow(login, HomeActivity::class.java)
        assertEquals("guest@overview.test", storage.storedProfile?.email)
        // The guest login is not offered as the last login next time
        assertEquals("", openLogin().findViewById<EditText>(R.id.usernameEditView).text.toString())
    }

    @Test
    fun theSignUpAndCompanyLinksOpenTheirPages() {
        val login = openLogin()
        login.findViewById<View>(R.id.signUpButton).performClick()
        // nextStartedActivity hands out started intents one at a time, so each click is checked
        // right after it.
        val signUp = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, signUp.action)
        assertEquals(login.getString(R.string.dorvivia_register_url), signUp.dataString)
        login.findViewById<View>(R.id.copyrightTextView).performClick()
        assertEquals(login.getString(R.string.beltenex_web_url), shadowOf(login).nextStartedActivity.dataString)
    }

    @Test
    fun aProfileWithSeveralClientsChoosesOneWithAPlanAtLogin() {
        // The owner's own client is unpaid; the other client it belongs to has a plan
        val owner = server.data.account(AppTestHost.OWNER_EMAIL)
        // single assumes the owner belongs to exactly one client besides its default one.
        val other = server.data.client(owner.memberships.single { it.clientId != owner.defaultClientId }.clientId)
        other.plan = StubPlan(code = "PRO", name = "Pro")
        val started = Robolectric.buildActivity(LoginActivity::class.java).setup().visible()
        AppTestHost.submitLogin(started.get(), AppTestHost.OWNER_EMAIL, AppTestHost.OWNER_PASSWORD)
        // The chooser is the fragment tagged dialog, and its view being created shows that the
        // server's answer has arrived.
        AppTestHost.waitUntil { started.get().fragmentManager.findFragmentByTag("dialog")?.view != null }
        // a rotation rebuilds the screen without the list, and logging in again offers it again
        val login = started.recreate().get()
        // The chooser is not restored by recreate, so the test logs in again on the new instance.
        assertNull(login.fragmentManager.findFragmentByTag("dialog"))
        AppTestHost.submitLogin(login, AppTestHost.OWNER_EMAIL, AppTestHost.OWNER_PASSWORD)

        var dialog: MultiAccountDialogFragment? = null
        AppTestHost.waitUntil {
            dialog = login.fragmentManager.findFragmentByTag("dialog") as MultiAccountDialogFragment?
            dialog?.view != null
        }
        val list = dialog!!.view!!.findViewById<RecyclerView>(R.id.recycler)
        val items = (0 until list.childCount).map { list.getChildAt(it) as TextView }
        // Exactly two entries are expected: the owner's own client first and the paid client
        // second.
        assertEquals(listOf("Northwind Media", other.name), items.map { it.text.toString() })
        // Picking the paid client finishes the login into HomeActivity, with that client and its
        // plan stored.
        items.single { it.text == other.name }.performClick()

        AppTestHost.follow(login, HomeActivity::class.java)
        assertEquals(other.id, storage.storedClient?.id)
        assertEquals("PRO", storage.plan?.code)
        // the login typed is still the one offered next time
        assertEquals(AppTestHost.OWNER_EMAIL, storage.lastLogin)
    }

    @Test
    fun theAccountsScreenShowsTheGroupAndSwitchesToAClientWithAPlan() {
        val owner = server.data.account(AppTestHost.OWNER_EMAIL)
        owner.plan = StubPlan(code = "PRO", name = "Pro")
        val home = AppTestHost.logInAsOwner(server)
        home.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_settings, 0)
        val settings = AppTestHost.follow(home, SettingsActivity::class.java)
        // ?. tolerates the view not existing yet while the settings screen is still loading.
        AppTestHost.waitUntil { settings.findViewById<View>(R.id.accountInfo)?.visibility == View.VISIBLE }
        settings.findViewById<View>(R.id.accountInfo).performClick()
        val accounts = AppTestHost.follow(settings, MultiAccountActivity::class.java)

        assertEquals("Ada Lovell", accounts.findViewById<TextView>(R.id.accountName).text.toString())
        val members = accounts.findViewById<LinearLayout>(R.id.membershipList)
        // The member list is filled after a server request, so it starts empty.
        AppTestHost.waitUntil { members.childCount > 0 }
        // GET profile/member: everyone in the owner's own client
        val expected = server.data.accounts.filter { a -> a.memberships.any { it.clientId == owner.defaultClientId } }
        // Only lines containing @ are e-mails, and both sides are sorted because the display order
        // is not checked.
        assertEquals(expected.map { it.email }.sorted(), texts(members).filter { '@' in it }.sorted())

        // Another client: its plan is checked before it is kept
        val spinner = accounts.findViewById<Spinner>(R.id.accountsSpinner)
        // The spinner's positions are taken to follow the order of owner.memberships, with the
        // default client at 0.
        val otherIndex = owner.memberships.indexOfFirst { it.clientId != owner.defaultClientId }
        val other = server.data.client(owner.memberships[otherIndex].clientId)
        // Mutated under the monitor of server.data while the server runs; a NO_PLAN code counts as
        // no plan, as the error awaited below shows.
        synchronized(server.data) { other.plan = StubPlan(code = "NO_PLAN", name = "No plan") }
        spinner.setSelection(otherIndex)
        AppTestHost.waitUntil { accounts.getString(R.string.error_no_plan) in texts(accounts.window.decorView) }
        // A refused switch keeps the stored client and puts the spinner back on its first
        // position.
        assertEquals(owner.defaultClientId, storage.storedClient?.id)
        assertEquals(0, spinner.selectedItemPosition)

        synchronized(server.data) { other.plan = StubPlan(code = "PRO", name = "Pro") }
        // Selecting the same index again is still a change, since the spinner was reset to 0.
        spinner.setSelection(otherIndex)
        AppTestHost.waitUntil { storage.storedClient?.id == other.id }
        // The group shown is now the other client's
        AppTestHost.waitUntil { "mfa@overview.test" in texts(members) }
    }
}
