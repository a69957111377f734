package com.dorvivia.overview.activities

import android.app.Activity
import android.support.v4.app.ActivityCompat

/**
 * Works around a memory leak with shared element transitions by replacing the default
 * enter and exit callbacks with [LeakFreeSupportSharedElementCallback].
 */
fun fixSharedElementTransitionMemoryLeak(activity: Activity) {
    // Replaces both enter and exit callbacks, each with its own new instance.
    ActivityCompat.setEnterSharedElementCallback(activity, LeakFreeSupportSharedElementCallback())
    ActivityCompat.setExitSharedElementCallback(activity, LeakFreeSupportSharedElementCallback())
}
