/*
 * Factory functions that build the four preference delegates, taking the Gson Type from the
 * reified type argument.
 */
package com.beltenex.common.storage

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty

private inline fun <reified T> pref(preferences: GsonSharedPreferences): ReadWriteProperty<GsonSharedPreferences, T?> =
    GsonSharedPreferences.UnsafeProperty<T>(
        preferences,
        typeToken<T>()
    )

/**
 * Passing a default picks the non-null SafeProperty, whose reads never return null.
 */
private inline fun <reified T : Any> pref(
    preferences: GsonSharedPreferences,
    default: T
): ReadWriteProperty<GsonSharedPreferences, T> =
    GsonSharedPreferences.SafeProperty(
        preferences,
        typeToken<T>(),
        default
    )

private inline fun <reified T> cachedPref(preferences: GsonSharedPreferences): ReadWriteProperty<GsonSharedPreferences, T?> =
    GsonSharedPreferences.UnsafeCachedProperty<T>(
        preferences,
        typeToken<T>()
    )

private inline fun <reified T : Any> cachedPref(
    preferences: GsonSharedPreferences,
    default: T
): ReadWriteProperty<GsonSharedPreferences, T> =
    GsonSharedPreferences.SafeCachedProperty(
        preferences,
        typeToken<T>(),
        default
    )

private inline fun <reified T> typeToken(): Type {
    // An anonymous TypeToken subclass keeps T's generic arguments, such as a list's element type,
    // which T::class.java would erase.
    return object : TypeToken<T>() {}.type
}
