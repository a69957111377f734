/*
 * A mixin for a controller that owns a ViewState and stores it inside the view's parcelable state,
 * next to the parent's state. modelSaveState and modelRestoreState form a pair, and both use the
 * same two keys.
 */
package com.beltenex.common.framework

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable

interface ViewController<T : ViewState> : ViewModel {
    var state: T
    val context: Context
    val activity: Activity?
        get() = context as? Activity
    val errorDisplay: ErrorDisplay?
        get() = activity as? ErrorDisplay
    val STATE_KEY: String
        get() = "state"
    val PARENT_STATE_KEY: String
        get() = "parent_state"

    fun modelCreate() {
        create()
    }

    /**
     * An input that is not a Bundle carries no controller state. In that case restore runs on the
     * current state, and the input is handed back unchanged for the parent.
     */
    fun modelRestoreState(restoredState: Parcelable?): Parcelable? {
        if (restoredState is Bundle) {
            val stateBundle = restoredState.getParcelable<Bundle>(STATE_KEY)
            val parentState = restoredState.getParcelable<Parcelable>(PARENT_STATE_KEY)
            state.create(stateBundle)
            restore(state)
            return parentState
        } else {
            restore(state)
            return restoredState
        }
    }

    fun modelSaveState(parent: Parcelable?): Parcelable? {
        val stateBundle = state.save()

        return Bundle().apply {
            putParcelable(STATE_KEY, stateBundle)
            putParcelable(PARENT_STATE_KEY, parent)
        }
    }

    fun modelDestroy() {
        onDestroy()
    }

    fun create() {
        // no-op
    }

    fun restore(state: T) {
        // no-op
    }
}
