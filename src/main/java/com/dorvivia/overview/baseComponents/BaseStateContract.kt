/*
 * Defines a mutable Parcelable state and copies it to and from Intents and Bundles under fixed
 * keys.
 */
package com.dorvivia.overview.baseComponents

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

interface BaseStateContract<T : Parcelable> {

    companion object {
        const val BUNDLE_NAME_FOR_STATE = "parcelable_state"
        const val INTENT_NAME_FOR_STATE = "init_state"
    }

    var state: T

    /**
     * An intent extra takes priority over the bundle. With both present, the intent's value wins;
     * with neither, state is left unchanged.
     */
    fun restoreState(savedInstanceState: Bundle?, intent: Intent? = null) {
        when {
            intent != null && intent.hasExtra(BaseStateContract.INTENT_NAME_FOR_STATE) ->
                state = intent.getParcelableExtra(BaseStateContract.INTENT_NAME_FOR_STATE)
            savedInstanceState?.containsKey(BaseStateContract.BUNDLE_NAME_FOR_STATE) == true ->
                state = savedInstanceState.getParcelable(BaseStateContract.BUNDLE_NAME_FOR_STATE)
        }
    }

    fun saveState(outState: Bundle) {
        outState.putParcelable(BaseStateContract.BUNDLE_NAME_FOR_STATE, state)
    }
}
