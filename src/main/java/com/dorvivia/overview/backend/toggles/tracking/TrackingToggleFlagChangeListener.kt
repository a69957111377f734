package com.dorvivia.overview.backend.toggles.tracking

/**
 * Receives the tracking state from [TrackingToggleObserver], at first from the stored user location
 * and the toggle state.
 *
 *  [onTrackingFlagChanged] call again when the user location info or the toggle state changes
 */
interface TrackingToggleFlagChangeListener {

    /**
     * track is true when the tracking toggle is on or the user is outside the EU.
     */
    fun onTrackingFlagChanged(track: Boolean)
}
