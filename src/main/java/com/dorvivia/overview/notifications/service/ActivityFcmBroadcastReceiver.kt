/*
 * Lets an open screen learn of incoming pushes inside the app process. The messaging service
 * re-sends each received message as a local broadcast under ACTION, with the message stored under
 * MESSAGE. This receiver parses the message and passes the callback true unless the payload's
 * category group is SERVICE. Each registerSelf should be paired with unregister.
 */
package com.dorvivia.overview.notifications.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

import com.google.firebase.messaging.RemoteMessage
import com.dorvivia.overview.notifications.model.Group

import timber.log.Timber

class ActivityFcmBroadcastReceiver(val onFcmMessage: (Boolean) -> Unit) : BroadcastReceiver() {

    companion object {
        val ACTION = ActivityFcmBroadcastReceiver::class.java.name + "_NEW_NOTIFICATION"
        val MESSAGE = "message"
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            intent.getParcelableExtra<RemoteMessage>(MESSAGE)?.getPushPayload()?.let {
                // A null category or group also gives true, since null is not equal to SERVICE.
                onFcmMessage(it.category?.group != Group.SERVICE)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun registerSelf(context: Context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, IntentFilter(ACTION))
    }

    fun unregister(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
    }
}
