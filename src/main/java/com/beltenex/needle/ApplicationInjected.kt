/*
 * Gives every implementer one shared locator that is assigned globally.
 */
package com.beltenex.needle

import kotlin.properties.Delegates

interface ApplicationInjected : Injected {
    override val locator: NeedleLocator
        get() {
            return globalLocator
        }

    companion object {
        /**
         * Reading this before it is assigned throws IllegalStateException, so set it first.
         */
        var globalLocator: NeedleLocator by Delegates.notNull()
    }
}
