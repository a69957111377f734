/*
 * Keeps one Parcelable state per fragment across recreation. The fragment instance is retained,
 * the state is written into the saved-instance bundle on save, and it is read back from that
 * bundle in both onCreate and onActivityCreated.
 */
package com.dorvivia.overview.baseComponents

import android.os.Bundle
import android.os.Parcelable

abstract class BaseFragmentWithState<T : Parcelable> : BaseFragment(), BaseStateContract<T> {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        restoreState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

}
