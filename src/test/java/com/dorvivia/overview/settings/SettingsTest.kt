/*
 * Drives the settings screen, logout and the support form under Robolectric against a fresh
 * StubServer, logged in as the owner or, in one test, as the demo guest. openSettings waits until
 * the app has stored the server's list of time zones before it opens settings from Home's toolbar,
 * because the time-zone spinner is filled from that stored list. serverData reads the stub's data
 * under its lock, and each check either polls for a server-side change or reads what AppStorage
 * holds for the session.
 */
package com.dorvivia.overview.settings

import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.freshdesk.SupportActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.activities.settings.SettingsActivity
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.stubserver.PlayServicesStandIn
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.testing.AppTestHost.OWNER_EMAIL
import com.google.firebase.iid.FirebaseInstanceId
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Settings and account, notification preferences, support ticket. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * Built in setUp and stopped in tearDown, so no accounts, devices or tickets carry over
     * between tests.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // The 99.0 price is what the account section is checked against.
        server.data.account(OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro", price = 99.0)
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /**
     * Runs a read of the stub data under the same lock the stub's data object is locked on
     * elsewhere.
     */
    private fun <T> serverData(read: () -> T): T = synchronized(server.data) { read() }

    /**
     * Settings as the user opens them: the settings item of Home's toolbar. The screen offers the zones
     * stored when it opens, so it is opened once Home's resume has stored the server's list over the bundled one.
     */
    private fun openSettings(home: HomeActivity): SettingsActivity {
        // The server's zone codes, compared as a set with those stored on the device.
        val codes = serverData { server.data.timezones.toSet() }
        val storage = ApplicationInjected.globalLocator[AppStorage::class.java]
        // Opening settings earlier would fill the spinner from the bundled list rather than the
        // server's.
        AppTestHost.waitUntil { storage.storedTimezoneList?.tzList.orEmpty().map { it.code }.toSet() == codes }
        // Fires the toolbar's settings action directly, the same as tapping the item.
        home.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menu_settings, 0)
        return AppTestHost.follow(home, SettingsActivity::class.java)
    }

    private fun text(activity: SettingsActivity, id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    private fun selectTimeZone(settings: SettingsActivity, zone: String) {
        val storage = ApplicationInjected.globalLocator[AppStorage::class.java]
        // The spinner holds zone names, not codes, so the code is first turned into its stored
        // name.
        val name = storage.storedTimezoneList!!.tzList.first { it.code == zone }.name
        val spinner = settings.findViewById<AppCompatSpinner>(R.id.timezoneSpinner)!!
        // Selects the position whose item equals that name; throws if the spinner lacks it.
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it) == name })
    }

    private fun selectedTimeZone(settings: SettingsActivity) =
        (settings.findViewById<AppCompatSpinner>(R.id.timezoneSpinner)!!.selectedItem as String)

    @Test
    fun theAccountShowsTheServersPlanAndATimeZoneChangeReachesTheServer() {
        val settings = openSettings(AppTestHost.logInAsOwner(server))
        // The plan name comes from the server, so the test waits for it.
        AppTestHost.waitUntil { text(settings, R.id.subscription_plan_text_view) == "Pro" }
        assertEquals("Ada", text(settings, R.id.accountName))
        assertEquals(OWNER_EMAIL, text(settings, R.id.accountEmail))
        assertTrue(text(settings, R.id.accountPrice).contains("99"))

        selectTimeZone(settings, "America/New_York")
        // The change must reach the server's account and, after that, the stored profile.
        AppTestHost.waitUntil { serverData { server.data.account(OWNER_EMAIL).timezone } == "America/New_York" }
        val sessionZone = { ApplicationInjected.globalLocator[AppStorage::class.java].storedProfile!!.timezone.id }
        AppTestHost.waitUntil { sessionZone() == "America/New_York" }
    }

    @Test
    fun loggingOutUnregistersTheDeviceEndsTheAccessOnTheServerWipesTheSessionAndOpensLogin() {
        PlayServicesStandIn.install()
        val settings = openSettings(AppTestHost.logInAsOwner(server))
        AppTestHost.waitUntil { serverData { server.data.devices.isNotEmpty() } }
        val device = serverData { server.data.devices.single() }
        // The registration sends device info that includes a browserVersion field.
        assertEquals("1.0", device.deviceInfo.get("browserVersion").asString)
        val appId = FirebaseInstanceId.getInstance().id
        val storage = ApplicationInjected.globalLocator[AppStorage::class.java]
        // Read before logout, since logout clears the stored session.
        val accessId = storage.accessId!!
        settings.findViewById<Button>(R.id.accountLogoutButton)!!.performClick()

        AppTestHost.follow(settings, LoginActivity::class.java)
        assertTrue(settings.isFinishing)
        // Logout must revoke this access key on the server.
        assertTrue(serverData { server.data.accessKeys.single { it.id == accessId }.revoked })
        // the server removes the device by its token, and Instance ID is deleted after it, which revokes the token
        AppTestHost.waitUntil {
            serverData { server.data.devices.isEmpty() && device.token in server.data.unregisteredDevices } &&
                PlayServicesStandIn.tokenOf(appId) == null
        }
        // Nothing of the session stays stored after logout.
        assertNull(storage.token)
        assertNull(storage.accessKey)
        assertNull(storage.storedProfile)
    }

    @Test
    fun aPreferenceSwitchIsSavedAndTheListReloaded() {
        val settings = openSettings(AppTestHost.logInAsOwner(server))
        val recycler = settings.findViewById<RecyclerView>(R.id.preferencesRecycler)!!
        // Searches only the laid-out rows for a title.
        fun row(title: String) = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title).text == title }
        // The list loads from the server, so the test waits for the row.
        AppTestHost.waitUntil { row("Offer stopped converting") != null }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.customNotifications)!!.visibility)
        val toggle = row("Offer stopped converting")!!.findViewById<SwitchCompat>(R.id.toggle)
        assertFalse(toggle.isChecked)

        toggle.performClick()
        AppTestHost.waitUntil {
            // The switch sends the preference as ENABLED under its key.
            serverData { server.data.account(OWNER_EMAIL).notificationPreferences["OFFER_STOPPED_CONVERTING"] } == "ENABLED"
        }
        AppTestHost.waitUntil {
            // After the last PUT to preferences, a GET must follow, which shows the list was
            // reloaded.
            serverData { server.data.requests.takeLastWhile { !it.startsWith("PUT /portal/notification/preferences") } }
                .contains("GET /portal/notification/preferences")
        }
    }

    @Test
    fun feedbackIsRecordedByTheSupportDeskWithTheProfilesEmail() {
        val settings = openSettings(AppTestHost.logInAsOwner(server))
        settings.findViewById<Button>(R.id.accountFeedbackButton)!!.performClick()
        val support = AppTestHost.follow(settings, SupportActivity::class.java)
        val email = support.findViewById<EditText>(R.id.emailEditText)!!
        // For a logged-in owner, the email is filled in from the profile and locked.
        assertEquals(OWNER_EMAIL, email.text.toString())
        assertFalse(email.isEnabled)

        support.findViewById<EditText>(R.id.subjectEditText)!!.setText("Widget")
        support.findViewById<EditText>(R.id.questionEditText)!!.setText("Can the widget show profit?")
        support.findViewById<Button>(R.id.confirmButton)!!.performClick()

        AppTestHost.waitUntil { support.isFinishing }
        val ticket = serverData { server.data.tickets.single() }
        assertEquals(listOf(OWNER_EMAIL, "Widget", "Can the widget show profit?"), listOf(ticket.email, ticket.subject, ticket.description))
        // The ticket carries these two tags besides the typed fields.
        assertEquals(listOf("androidApp", "dorvivia"), ticket.tags)
        assertEquals(support.getString(R.string.support_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theGuestCannotChangeTheTimeZoneAndMustTypeAnEmailForSupport() {
        val guestClient = server.data.account("guest@overview.test").defaultClientId
        // Gives the guest's default client the PRO plan, so the plan shows for the demo login.
        server.data.client(guestClient).plan = StubPlan(code = "PRO", name = "Pro")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        login.findViewById<Button>(R.id.demoLoginButtonView)!!.performClick()
        val settings = openSettings(AppTestHost.follow(login, HomeActivity::class.java))
        AppTestHost.waitUntil { text(settings, R.id.subscription_plan_text_view) == "Pro" }
        // The zone the spinner shows before the change, to compare with after the refusal.
        val utc = selectedTimeZone(settings)

        // the server refuses the demo account's change: the picker goes back to the stored zone
        selectTimeZone(settings, "Asia/Tokyo")
        // The picker only reverts once the refused PUT has been sent.
        AppTestHost.waitUntil { serverData { server.data.requests.any { it.startsWith("PUT /portal/profile") } } }
        // Waits until the picker shows the old zone and the loader is hidden.
        AppTestHost.waitUntil { selectedTimeZone(settings) == utc && !settings.findViewById<View>(R.id.loader)!!.isShown }
        assertEquals("UTC", serverData { server.data.account("guest@overview.test").timezone })

        settings.findViewById<Button>(R.id.accountFeedbackButton)!!.performClick()
        val support = AppTestHost.follow(settings, SupportActivity::class.java)
        val email = support.findViewById<EditText>(R.id.emailEditText)!!
        // The guest's form starts with an empty email that can be edited.
        assertEquals("", email.text.toString())
        assertTrue(email.isEnabled)

        support.findViewById<Button>(R.id.confirmButton)!!.performClick()
        // An empty form shows an error under both the question and the email.
        assertEquals(support.getString(R.string.support_empty_form), support.findViewById<TextInputLayout>(R.id.questionInputLayout)!!.error)
        assertEquals(support.getString(R.string.support_email_validation), support.findViewById<TextInputLayout>(R.id.emailLayout)!!.error)
        // Runs pending main-thread work, to show that nothing sends or closes the form afterwards.
        ShadowLooper.idleMainLooper()
        assertFalse(support.isFinishing)
        // The invalid form must send nothing to support and create no ticket.
        assertTrue(serverData { server.data.tickets.isEmpty() && server.data.requests.none { it.startsWith("POST /support") } })
    }
}
