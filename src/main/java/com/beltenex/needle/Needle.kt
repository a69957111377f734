package com.beltenex.needle

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private inline fun <reified T> injection(injected: Injected): ReadOnlyProperty<Any?, T> =
    object : ReadOnlyProperty<Any?, T> {
        var value: T? = null

        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // Looked up by property name on first read and cached; a null result throws below.
            if (value == null) {
                value = injected.locator.get<T>(property.name)
            }
            return value!!
        }
    }
