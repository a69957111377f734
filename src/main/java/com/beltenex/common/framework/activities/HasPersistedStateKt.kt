/*
 * Restores persisted state using the reified type, so callers pass no Class argument.
 */
package com.beltenex.common.framework.activities

import android.os.Bundle

private inline fun <reified T : ActivityState> HasPersistedState<T>.loadState(savedInstanceState: Bundle?) {
    this.loadState(T::class.java, savedInstanceState)
}
