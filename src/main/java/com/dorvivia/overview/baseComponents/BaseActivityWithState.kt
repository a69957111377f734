/*
 * Routes state through BaseStateContract: restoreState receives the saved bundle and the launching
 * intent on create, and saveState writes into the outgoing bundle from both onSaveInstanceState
 * overloads.
 */
package com.dorvivia.overview.baseComponents

import android.os.Bundle
import android.os.Parcelable
import android.os.PersistableBundle

abstract class BaseActivityWithState<T: Parcelable> : BaseActivity(), BaseStateContract<T> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // savedInstanceState is null on a fresh launch, so the intent is then the only source.
        restoreState(savedInstanceState, intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        saveState(outState)
    }
}
