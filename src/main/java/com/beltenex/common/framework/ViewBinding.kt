package com.beltenex.common.framework

import android.support.annotation.IdRes
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

// Lazy view lookups for `by` delegation: the view is found on the first read and reused after
// that, so the first read must come after the layout is in place. A missing id throws.

fun <V : View> View.bindView(@IdRes id: Int): ReadOnlyProperty<View, V> =
        LazyView(id) { thisRef: View -> thisRef.findViewById<V>(id) }

fun <V : View> View.findView(@IdRes id: Int): ReadOnlyProperty<View, V> = bindView(id)

fun <V : View> ActivityHolder.bindView(@IdRes id: Int): ReadOnlyProperty<ActivityHolder, V> =
        LazyView(id) { thisRef: ActivityHolder -> thisRef.activity.findViewById<V>(id) }

private class LazyView<R, V : View>(@IdRes private val id: Int, private val find: (R) -> V?) : ReadOnlyProperty<R, V> {
    private var view: V? = null

    override fun getValue(thisRef: R, property: KProperty<*>): V =
            view ?: (find(thisRef) ?: throw IllegalStateException("View ID $id for '${property.name}' not found."))
                    .also { view = it }
}
