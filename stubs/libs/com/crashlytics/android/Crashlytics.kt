// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, used with Fabric), which no registry
// here serves. It records what is logged, in memory (records) and to the Android log under the tag
// "Crashlytics", and sends nothing.
package com.crashlytics.android

import android.util.Log
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit
import java.util.Collections

class Crashlytics : Kit() {

    companion object {
        private const val TAG = "Crashlytics"

        private val recorded: MutableList<String> = Collections.synchronizedList(ArrayList())

        /** Everything recorded so far, oldest first. */
        @JvmStatic
        val records: List<String> get() = synchronized(recorded) { recorded.toList() }

        /** The kit started through Fabric.with, or null before that. */
        @JvmStatic
        fun getInstance(): Crashlytics? = Fabric.getKit(Crashlytics::class.java)

        @JvmStatic
        fun setUserIdentifier(identifier: String?) {
            record(Log.INFO, "user identifier: $identifier")
        }

        @JvmStatic
        fun log(priority: Int, tag: String?, msg: String?) {
            record(priority, "$tag: $msg")
        }

        @JvmStatic
        fun logException(throwable: Throwable?) {
            if (throwable == null) return
            recorded.add("exception: ${Log.getStackTraceString(throwable)}")
            Log.e(TAG, "exception", throwable)
        }

        private fun record(priority: Int, line: String) {
            recorded.add(line)
            Log.println(priority, TAG, line)
        }
    }
}
