/*
 * Reports each dismissal of a notification as a stats event. It copies the category and tag string
 * extras of an ACTION intent into the event. CloudMessageService registers it for its own
 * lifetime. A missing extra goes into the event as a null value.
 */
package com.dorvivia.overview.notifications.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter

class DismissBroadcastReceiver : BroadcastReceiver(), ApplicationInjected {
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    companion object {
        val ACTION = DismissBroadcastReceiver::class.java.name + "_DISMISSED"
        val category = "category"
        val tag = "tag"
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // The unqualified category resolves to the companion key, so the same string serves as
        // both the extra name and the event parameter name.
        stats.reportEvent("ua_dismiss_notification",
                category to intent.getStringExtra(category),
                DismissBroadcastReceiver.tag to intent.getStringExtra(DismissBroadcastReceiver.tag))
    }
}
