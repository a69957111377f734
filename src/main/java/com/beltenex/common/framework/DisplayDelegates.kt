/*
 * Property delegates for an ActivityHolder that bind a property to a view in its activity. Each
 * read or write finds the view by id again and reads or changes its text or its visibility.
 */
package com.beltenex.common.framework

import android.support.annotation.IdRes
import android.view.View
import android.widget.TextView
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

typealias DisplayDelegate<T> = ReadWriteProperty<ActivityHolder, T>

object DisplayDelegates {
    // Writing null shows placeholderValue, so a later read returns that placeholder text and not
    // null.
    fun viewText(@IdRes viewId: Int, placeholderValue: String = "?") = object : DisplayDelegate<String?> {
        override fun getValue(thisRef: ActivityHolder, property: KProperty<*>): String {
            val view = thisRef.activity.findViewById<TextView>(viewId)
            return view.text.toString()
        }

        override fun setValue(thisRef: ActivityHolder, property: KProperty<*>, value: String?) {
            val view = thisRef.activity.findViewById<TextView>(viewId)
            view.text = value ?: placeholderValue
        }
    }

    // True makes the view VISIBLE and false makes it GONE. The getter returns true only for
    // VISIBLE, so an INVISIBLE view reads as false.
    fun viewVisibilityGone(@IdRes viewId: Int) = object : DisplayDelegate<Boolean> {
        override fun getValue(thisRef: ActivityHolder, property: KProperty<*>): Boolean {
            val view = thisRef.activity.findViewById<View>(viewId)
            return view.visibility == View.VISIBLE
        }

        override fun setValue(thisRef: ActivityHolder, property: KProperty<*>, value: Boolean) {
            val view = thisRef.activity.findViewById<View>(viewId)
            view.visibility = if (value) View.VISIBLE else View.GONE
        }
    }
}
