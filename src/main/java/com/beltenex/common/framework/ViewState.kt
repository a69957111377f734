/*
 * State that is rebuilt from a Bundle and written back into one.
 */
package com.beltenex.common.framework

import android.os.Bundle

interface ViewState {
    fun create(state: Bundle?)
    fun save(): Bundle
    fun save(bundle: Bundle) {
        // no-op
    }
}
