/*
 * Contract for starting tracking-state delivery to one listener.
 */
package com.dorvivia.overview.backend.toggles.tracking

interface TrackingToggleObserver {

    fun init(listener: TrackingToggleFlagChangeListener)
}
