package com.dorvivia.overview.baseComponents

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson

/**
 * Each subclass reads and writes its own shared preferences file, because the name uses the
 * runtime subclass, not this base class.
 */
abstract class BaseFragmentWithPersistentState<T : Parcelable> : BaseFragmentWithState<T>(), BasePersistentStateContract<T>, ApplicationInjected {

    /**
     * Throws unless the fragment is attached, so only read this while an activity is present.
     */
    override val stateSharedPreferences: SharedPreferences
        get() = requireActivity().getSharedPreferences("persisted_state_${this::class.java.name}", Context.MODE_PRIVATE)

    override val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)

    /**
     * The parent restores from the bundle first; preferences are read only when the bundle has no
     * state.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        restoreIfEmptyBundle(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        persistStateOnDestroy()
    }
}
