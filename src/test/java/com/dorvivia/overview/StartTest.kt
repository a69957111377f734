/*
 * Checks the start without a saved session under Robolectric: the application class is the app's
 * own, the Firebase init provider is set up by hand, HomeActivity finishes in onCreate and starts
 * LoginActivity, and that intent, run through the full lifecycle, shows the login button.
 */
package com.dorvivia.overview

import android.view.View
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.login.LoginActivity
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun withoutASessionTheLauncherSendsToTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is OverviewApplication)
        // Android creates the manifest's content providers at process start; Robolectric leaves it to the test
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.dorvivia.overview.firebaseinitprovider")
        // Android skips onStart and onResume of an activity that finishes in onCreate
        val home = Robolectric.buildActivity(HomeActivity::class.java).create().get()
        assertTrue(home.isFinishing)
        // The shadow records the intent HomeActivity started instead of launching anything.
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        // Starts LoginActivity from the recorded intent, as the redirect would; setup runs the
        // lifecycle up to resume and visible attaches its window.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().visible().get()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.loginButtonView).visibility)
    }
}
