package com.beltenex.common.framework.activities

import android.os.Bundle

/**
 * Denotes that an activity has a state, that is retained through activity recreation
 */
interface HasPersistedState<T : ActivityState> {
    //NOTE: ActivityState is transformed by the subclass, not the superclass,
    // so each subclass could redefine this method for its own purposes
    fun deserialize(bytes: ByteArray, cls: Class<T>): T?
    fun serialize(obj: T): ByteArray

    /**
     * A null bundle, an absent key or a null deserialization result keeps the current state.
     */
    fun loadState(cls: Class<T>, savedInstanceState: Bundle?) {
        val stateBytes: ByteArray? = savedInstanceState?.getByteArray(persistedStateBundleKey)
        if (stateBytes != null) {
            val loadedState = deserialize(stateBytes, cls)
            state = loadedState ?: state
        }
    }

    /**
     * Must write under the same key loadState reads, or the state is not restored.
     */
    fun saveState(outState: Bundle) {
        outState.putByteArray(persistedStateBundleKey, serialize(state))
    }

    var state: T
    val persistedStateBundleKey: String get() = "savedState"
}
