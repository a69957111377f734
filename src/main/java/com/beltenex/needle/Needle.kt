/*
 * Builds lazy read-only property delegates that fetch a dependency from an Injected's locator by
 * its reified class.
 */
package com.beltenex.needle

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private inline fun <reified T : Any> injection(injected: Injected): ReadOnlyProperty<Any?, T> =
    object : ReadOnlyProperty<Any?, T> {
        var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // Looked up by class on first read and cached.
            if (value == null) {
                value = injected.locator.get(T::class.java)
            }
            // Throws NullPointerException if the locator returned null.
            return value!!
        }
    }
