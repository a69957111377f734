/*
 * Adds state persistence that survives the activity: on create, restoreIfEmptyBundle receives the
 * saved bundle, and on destroy the state is written out. The preferences file is private and named
 * after the concrete class, so each subclass keeps its own saved state.
 */
package com.dorvivia.overview.baseComponents

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson

abstract class BaseActivityWithPersistentState<T: Parcelable> : BaseActivityWithState<T>(), BasePersistentStateContract<T>, ApplicationInjected {

    override val stateSharedPreferences: SharedPreferences
        get() = getSharedPreferences("persisted_state_${this::class.java.name}", Context.MODE_PRIVATE)

    override val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after BaseActivityWithState has already called restoreState, because super.onCreate
        // comes first.
        restoreIfEmptyBundle(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        persistStateOnDestroy()
    }
}
