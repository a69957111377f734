/*
 * Adds a JSON copy of the state in shared preferences. The copy is written on destroy and read
 * back only when the saved bundle holds no state.
 */
package com.dorvivia.overview.baseComponents

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import com.dorvivia.overview.baseComponents.BaseStateContract.Companion.BUNDLE_NAME_FOR_STATE
import com.google.gson.Gson

interface BasePersistentStateContract<T : Parcelable> : BaseStateContract<T> {

    val stateSharedPreferences: SharedPreferences

    val gson: Gson

    fun persistStateOnDestroy() {
        stateSharedPreferences.edit()
                .putString(BUNDLE_NAME_FOR_STATE, gson.toJson(state))
                .apply()
    }

    fun restoreIfEmptyBundle(savedInstanceState: Bundle?) {
        if ((savedInstanceState == null || !savedInstanceState.containsKey(BUNDLE_NAME_FOR_STATE))
                && stateSharedPreferences.contains(BUNDLE_NAME_FOR_STATE)) {
            try {
                // Parses with the current state's runtime class, so state must already be set
                // before this runs; a null parse result returns early and keeps that value.
                state = gson.fromJson<T>(stateSharedPreferences.getString(BUNDLE_NAME_FOR_STATE, "{}"), state.javaClass) ?: return
            } catch (e: Exception) {
                // A failed parse deletes the stored JSON so the same entry is not tried again.
                stateSharedPreferences.edit()
                        .remove(BUNDLE_NAME_FOR_STATE)
                        .apply()
            }
        }
    }
}
