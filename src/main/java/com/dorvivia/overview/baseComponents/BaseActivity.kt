/*
 * Binds connectivity tracking, notification broadcasts, a coroutine Job and stats reporting to the
 * activity lifecycle. The network listener and notification receiver are registered in onResume
 * and unregistered in onPause, so they deliver only while the activity is in the foreground. A new
 * Job is created in onCreate and cancelled in onDestroy. Report events carried by an intent are
 * consumed both when the activity is created and on every later intent.
 */
package com.dorvivia.overview.baseComponents

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.consumeReportEvents
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.notifications.service.ActivityFcmBroadcastReceiver
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus

/**
 * Base Activity with NetworkObserver.
 */
abstract class BaseActivity : AppCompatActivity(), BaseContract, NetworkObserver {

    /**
     * Assigned in onCreate, so reading it before super.onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var job: Job

    val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * The flag from each broadcast is passed to onNewNotification; subclasses override that method
     * to react, and the default does nothing.
     */
    private val fcmMessageReceiver = ActivityFcmBroadcastReceiver { newMessage ->
        onNewNotification(newMessage)
    }

    open fun onNewNotification(newMessage: Boolean) { }

    private val networkStateListener by lazy {
        // Lazy because the listener needs this activity as its constructor argument. ignoreFirst
        // is set before the first registration, and CONNECTIVITY_ACTION is a sticky broadcast, so
        // registering delivers the current state at once.
        NetworkStateListener(this).apply { ignoreFirst = true }
    }

    /**
     * Computed again on every read rather than cached.
     */
    override val hasNetwork: Boolean
        get() = NetworkStateListener.hasNetwork(this)

    override fun gotNetwork() {
        super.gotNetwork()
        // Posts GOT_NETWORK so EventBus subscribers outside this activity can react when
        // connectivity returns.
        EventBus.getDefault().post(EventBusMessageEvent.GOT_NETWORK)
    }

    override fun lostNetwork() {
        super.lostNetwork()
    }

    override fun onBackPressed() {
        stats.reportEvent("nav_c_backpress")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // orientation is not locked on Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        stats.consumeReportEvents(intent)
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guards the case where the activity is destroyed before onCreate reached the job
        // assignment.
        if (this::job.isInitialized) {
            job.cancel()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        stats.consumeReportEvents(intent)
    }

    override fun onPause() {
        super.onPause()
        fcmMessageReceiver.unregister(this)
        // Unregistering a receiver that was never registered throws, so this call relies on the
        // matching registration in onResume.
        unregisterReceiver(networkStateListener)
    }

    override fun onResume() {
        super.onResume()
        registerReceiver(networkStateListener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        fcmMessageReceiver.registerSelf(this)
    }
}
