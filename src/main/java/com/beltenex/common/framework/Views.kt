/*
 * A read-only view delegate that builds a value from the view's context on the first read and
 * caches it; a null result is built again on every read.
 */
package com.beltenex.common.framework

import android.content.Context
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T> withContext(factory: (Context) -> T) = object : ReadOnlyProperty<View, T> {
    var cached: T? = null

    override fun getValue(thisRef: View, property: KProperty<*>): T {
        return cached ?: factory(thisRef.context).also { cached = it }
    }
}
