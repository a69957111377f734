package com.dorvivia.overview.activities

import android.support.v4.app.SharedElementCallback
import android.view.View

/**
 * Lets go of the shared views and their snapshots once a transition ends, so the callback
 * keeps no activity alive.
 */
class LeakFreeSupportSharedElementCallback : SharedElementCallback() {

    override fun onSharedElementEnd(
        sharedElementNames: MutableList<String>?,
        sharedElements: MutableList<View>?,
        sharedElementSnapshots: MutableList<View>?
    ) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots)
        sharedElementSnapshots?.clear()
    }
}
