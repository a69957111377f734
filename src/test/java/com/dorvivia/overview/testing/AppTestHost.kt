package com.dorvivia.overview.testing

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.Configuration
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.dorvivia.overview.backend.toggles.tracking.TrackingToggleObserver
import com.dorvivia.overview.stubserver.StubServer
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * What Android and the build would give the app before a job's test: the manifest's content
 * providers, and a Configuration that points at the replacement server started for the test.
 */
object AppTestHost {

    fun start(server: StubServer = StubServer().start()): StubServer {
        // Android creates the manifest's content providers at process start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.dorvivia.overview.firebaseinitprovider")
        pointAt(server.portalUrl(), server.rootUrl(), server.supportUrl())
        return server
    }

    /**
     * Replaces the Configuration through the locator's mock(), which also drops the singletons:
     * the toggle clients that the Application started are handed back in, as they were.
     */
    fun pointAt(portal: String, surveys: String = portal, support: String = portal) {
        val locator = ApplicationInjected.globalLocator
        val config = Configuration(RuntimeEnvironment.getApplication())
            .copy(portalEndpoint = portal, surveysEndpoint = surveys, supportEndpoint = support)
        locator.mock(config, locator[ToggleObserver::class.java], locator[TrackingToggleObserver::class.java])
    }

    fun stop(server: StubServer) {
        ApplicationInjected.globalLocator.clearMocks()
        server.shutdown()
    }

    /** Runs the main looper until the condition holds: the app's network calls finish on other threads. */
    fun waitUntil(timeoutMillis: Long = 60000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition not met within $timeoutMillis ms")
            Thread.sleep(20)
        }
    }

    /** The activity that the given one started last, created and shown. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        check(next!!.component?.className == cls.name) { "Started ${next!!.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, next).setup().visible().get()
    }

    /**
     * Logs in through the app's login screen as a user would and returns the Home screen it opens.
     * The server answers "no plan" for every account: the test gives the account (or client) a plan
     * itself before calling this, e.g. server.data.account(OWNER_EMAIL).plan = StubPlan(...).
     */
    fun logInAsOwner(server: StubServer, email: String = OWNER_EMAIL, password: String = OWNER_PASSWORD): HomeActivity {
        val account = server.data.account(email)
        checkNotNull(server.data.effectivePlan(account, server.data.client(account.defaultClientId))) {
            "$email has no plan: the test gives it one before logging in"
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        submitLogin(login, email, password)
        return follow(login, HomeActivity::class.java)
    }

    const val OWNER_EMAIL = "owner@overview.test"
    const val OWNER_PASSWORD = "owner-password"

    /** Fills and sends the login form of the app's login screen. */
    fun submitLogin(login: LoginActivity, email: String, password: String) {
        login.findViewById<EditText>(R.id.usernameEditView).setText(email)
        login.findViewById<EditText>(R.id.passwordEditView).setText(password)
        ShadowLooper.idleMainLooper()
        login.findViewById<Button>(R.id.loginButtonView).performClick()
    }
}
