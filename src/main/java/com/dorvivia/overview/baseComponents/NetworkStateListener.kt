/*
 * Reports connectivity to one observer on each broadcast it receives, except the first, which only
 * clears ignoreFirst.
 */
package com.dorvivia.overview.baseComponents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkStateListener(val observer: NetworkObserver) : BroadcastReceiver() {

    var ignoreFirst = true

    override fun onReceive(context: Context, intent: Intent) {
        if (!ignoreFirst)
            if (hasNetwork(context))
                observer.gotNetwork()
            else
                observer.lostNetwork()
        ignoreFirst = false
    }

    companion object {
        fun hasNetwork(context: Context): Boolean {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Returns false when the service is missing, when no network is active, or when the
            // active network is not connected.
            return connectivity?.activeNetworkInfo?.isConnected == true
        }
    }
}
