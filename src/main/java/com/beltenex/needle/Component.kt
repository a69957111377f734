/*
 * Declares a hook that is handed a NeedleLocator.Builder for registration.
 */
package com.beltenex.needle

interface Component {
    fun register(builder: NeedleLocator.Builder)
}
