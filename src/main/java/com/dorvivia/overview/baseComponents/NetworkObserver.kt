/*
 * Callbacks for network changes; both default to doing nothing.
 */
package com.dorvivia.overview.baseComponents

interface NetworkObserver {
    val hasNetwork:Boolean
    fun gotNetwork() {

    }

    fun lostNetwork() {

    }
}
