/*
 * Starts the app's launcher screen under Robolectric from a plain main method and prints what it
 * shows. main has JUnitCore run one of two test classes, chosen by CPU architecture. Both classes
 * call launch, and only ScreenshotLaunch, which renders natively, also saves the drawn window as a
 * PNG. launch keeps the stub server up only while the screen is built and dumped, and closes it in
 * finally even when a step throws.
 */
package com.dorvivia.overview.launcher

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.stubserver.StubServer
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (`mvn -B test-compile exec:java`): Robolectric creates the manifest's
 * Application and launches its launcher activity against the replacement server of stubs/server
 * on 127.0.0.1:8780 (where res/values/config.xml points), then prints the screen it shows. On
 * x86_64 it also writes target/launch-screen.png.
 */
object Launcher {

    @JvmStatic
    fun main(args: Array<String>) {
        val arch = System.getProperty("os.arch")
        // The JVM reports amd64 or x86_64 for 64-bit x86; any other value, such as aarch64, runs
        // Launch and takes no screenshot.
        val holder = if (arch == "amd64" || arch == "x86_64") ScreenshotLaunch::class.java else Launch::class.java
        val result = JUnitCore.runClasses(holder)
        result.failures.forEach { System.err.println(it.trace) }
        // Exits 0 only when every test passed and 1 otherwise, after each failure's trace has gone
        // to stderr.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    fun launch(): Activity {
        val server = StubServer().start(8780)
        try {
            // Robolectric does not run manifest content providers by itself, so Firebase's init
            // provider is set up by hand before any activity is created.
            Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.dorvivia.overview.firebaseinitprovider")
            val home = Robolectric.buildActivity(HomeActivity::class.java).create()
            // An activity that finishes in onCreate hands over to the one it started, as on Android
            val shown: Activity = if (home.get().isFinishing) {
                // Assumes HomeActivity started an explicit intent; a null intent or component
                // throws here.
                val next = shadowOf(home.get()).nextStartedActivity
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().visible().get()
            } else {
                home.start().postCreate(null).resume().visible().get()
            }
            // Runs tasks already posted to the main looper, so views filled after resume appear in
            // the dump.
            ShadowLooper.idleMainLooper()
            println("Screen: ${shown.javaClass.simpleName}")
            dump(shown.window.decorView)
            return shown
        } finally {
            server.shutdown()
        }
    }

    private fun dump(view: View) {
        // A view that is not VISIBLE is skipped with its whole subtree, and a TextView with blank
        // text prints its hint in brackets instead.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotBlank() || view.hint?.isNotBlank() == true)) {
            println("  ${view.javaClass.simpleName}: ${view.text.ifBlank { "[${view.hint}]" }}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { dump(view.getChildAt(it)) }
    }

    fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1x1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/launch-screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun launch() {
        Launcher.launch()
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenshotLaunch {
    @Test
    fun launch() {
        Launcher.screenshot(Launcher.launch())
    }
}
