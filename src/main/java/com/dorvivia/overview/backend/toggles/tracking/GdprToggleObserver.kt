/*
 * Decides whether tracking may run and reports the result to a listener: tracking is on when the
 * remote tracking flag is enabled or the stored location is outside the EU. init opens the
 * preferences that hold the location, subscribes to flag changes and emits the current state. When
 * a network is connected, init also refreshes the location in a coroutine, and a changed answer is
 * saved and emitted again.
 */
package com.dorvivia.overview.backend.toggles.tracking

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import com.beltenex.common.toggle.ToggleObserver
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.Provider
import com.beltenex.needle.SingletonProvider
import com.google.gson.Gson
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.dorvivia.overview.core.BusinessToggles
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import okhttp3.OkHttpClient
import okhttp3.Protocol
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import timber.log.Timber
import java.util.concurrent.TimeUnit

class GdprToggleObserver(
        private val toggles: ToggleObserver,
        private val context: Context
) : TrackingToggleObserver, JobHolder {

    override val job: Job = Job()

    private val trackingFlagName = BusinessToggles.Flag.TRACKING.flag

    /**
     * Defaults to true, so tracking follows the flag alone until a location answer says otherwise.
     * Before init, the getter logs and returns true, and the setter only logs.
     */
    private var inEu: Boolean
        get() {
            return sharedPrefs?.getBoolean("inEu", true) ?: true.also {
                Timber.e("TrackingToggleObserver is not initialized")
            }
        }
        set(value) {
            sharedPrefs?.let {
                val current = inEu
                // Writes and notifies only on a real change, so receiving the same answer again
                // does not fire the listener.
                if (current != value) {
                    it.edit().putBoolean("inEu", value).apply()
                    listener?.onTrackingFlagChanged(toggleEnabled || !value)
                }
            } ?: Timber.e("TrackingToggleObserver is not initialized")
        }

    private var sharedPrefs: SharedPreferences? = null

    private val toggleEnabled: Boolean
        get() = toggles.flag(trackingFlagName, false)

    private var listener: TrackingToggleFlagChangeListener? = null

    override fun init(listener: TrackingToggleFlagChangeListener) {
        sharedPrefs = context.getSharedPreferences("tracking-preferences", Context.MODE_PRIVATE)

        this.listener = listener

        // Each flag change is combined with the location stored at that moment.
        toggles.subscribeOnFlag(trackingFlagName) { enabled ->
            listener.onTrackingFlagChanged(enabled || !inEu)
        }

        if (hasNetwork(context)) {
            updateEuLocation()
        }

        // This first call uses the stored location; if the request started above changes it, the
        // setter emits again.
        listener.onTrackingFlagChanged(toggleEnabled || !inEu)
    }

    private fun updateEuLocation() {
        launch {
            val info = try {
                // A response value of 1 means inside the EU; any failure is logged and yields
                // null, which leaves the stored value untouched.
                cabbageEndpoint.info().await().b9e1a58e5807 == 1
            } catch (e: Exception) {
                Timber.e(CabbageException(e))
                null
            }

            info?.let { inEu = it }
        }
    }

    class SelfNeedleProvider : SingletonProvider<TrackingToggleObserver>() {

        /**
         * Each dependency is registered before its located property is declared.
         */
        init {
            storeDependency(ToggleObserver::class.java)
        }

        private val toggles: ToggleObserver by Provider.LocatorBasedProperty(ToggleObserver::class.java)

        init {
            storeDependency(Context::class.java)
        }

        private val context: Context by Provider.LocatorBasedProperty(Context::class.java)

        override fun create(): TrackingToggleObserver = GdprToggleObserver(toggles, context)
    }

    /**
     * Built on first use by updateEuLocation, with a five-second connect timeout and HTTP/1.1
     * only.
     */
    private val cabbageEndpoint: Cabbage by lazy {
        Retrofit.Builder()
                .baseUrl("https://tracking-location.example/")
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .client(OkHttpClient.Builder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .protocols(listOf(Protocol.HTTP_1_1))
                        .build()
                )
                .build()
                .create(Cabbage::class.java)
    }

    companion object {

        fun hasNetwork(context: Context): Boolean {
            var isConnected = false // Initial Value
            // Returns false when the service is missing, there is no active network, or that
            // network is not connected.
            val activeNetwork = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
            if (activeNetwork?.isConnected == true) isConnected = true
            return isConnected
        }
    }

    interface Cabbage {
        /**
         * The relative path resolves to the base URL itself.
         */
        @GET("./")
        fun info(): Deferred<Resp>
    }

    // The property name is the key of the JSON response, so it must not be renamed
    data class Resp(var b9e1a58e5807: Int)

    class CabbageException(e: Exception) : Exception(e)
}
