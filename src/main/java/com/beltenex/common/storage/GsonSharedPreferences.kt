/*
 * Stores typed values in SharedPreferences as Gson JSON strings, keyed by the name of the
 * delegated property. Implementers supply the SharedPreferences and Gson instances, and the nested
 * delegates read through getString and write through commitString or applyString. Unsafe delegates
 * return null for an absent key. Safe ones wrap an Unsafe delegate and substitute a default. The
 * Cached variants keep the last value in memory and write asynchronously.
 */
package com.beltenex.common.storage

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import timber.log.Timber

/**
 * Creates a SharedPreferences wiring with custom storage data types using Gson to read and write
 */
interface GsonSharedPreferences {
    val sharedPreferences: SharedPreferences
    val gson: Gson

    fun getString(key: String) =
        sharedPreferences.getString(key, null)

    fun applyString(key: String, value: String?) =
        sharedPreferences.edit().putString(key, value).apply()

    /**
     * Writes synchronously with commit, unlike applyString's asynchronous apply; the Boolean
     * result of commit is dropped.
     */
    fun commitString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).commit()
    }

    open class UnsafeProperty<T>(
        val parent: GsonSharedPreferences,
        val type: Type
    ) : ReadWriteProperty<GsonSharedPreferences, T?> {
        val gson: Gson
            get() = parent.gson

        open override fun getValue(thisRef: GsonSharedPreferences, property: KProperty<*>): T? {
            val str = parent.getString(property.name)
            // An absent key returns null without calling Gson; a Gson parse error propagates to
            // the caller.
            return if (str != null) gson.fromJson(str, type) else null
        }

        open override fun setValue(thisRef: GsonSharedPreferences, property: KProperty<*>, value: T?) {
            // Gson turns a null value into the text "null", which reads back as null.
            parent.commitString(property.name, gson.toJson(value))
        }

        fun applyValue(thisRef: GsonSharedPreferences, property: KProperty<*>, value: T?) {
            parent.applyString(property.name, gson.toJson(value))
        }
    }

    open class SafeProperty<T : Any>(
        val parent: GsonSharedPreferences,
        val type: Type,
        val default: T
    ) : ReadWriteProperty<GsonSharedPreferences, T> {
        open override fun getValue(thisRef: GsonSharedPreferences, property: KProperty<*>): T {
            return unsafe.getValue(thisRef, property) ?: default
        }

        open override fun setValue(thisRef: GsonSharedPreferences, property: KProperty<*>, value: T) {
            unsafe.setValue(thisRef, property, value)
        }

        /**
         * All storage goes through this delegate; the Safe class only replaces a null read with
         * default.
         */
        val unsafe = UnsafeProperty<T>(parent, type)
    }

    class UnsafeCachedProperty<T>(
        parent: GsonSharedPreferences,
        type: Type
    ) : UnsafeProperty<T>(parent, type) {
        override fun getValue(thisRef: GsonSharedPreferences, property: KProperty<*>): T? {
            try {
                // A read happens only while cache is null, so a stored null is looked up again on
                // every access.
                cache = cache ?: super.getValue(thisRef, property)
                return cache
            } catch (e: Throwable) {
                Timber.e(e, "Read failed")
                // Overwrites the unreadable entry with null so later reads stop failing.
                setValue(thisRef, property, null)
                return cache
            }
        }

        override fun setValue(thisRef: GsonSharedPreferences, property: KProperty<*>, value: T?) {
            try {
                cache = value
                // The cache holds the new value at once, even though apply persists it
                // asynchronously.
                applyValue(thisRef, property, cache)
            } catch (e: Throwable) {
                Timber.e(e, "Write failed")
                cache = null
                applyValue(thisRef, property, null)
            }
        }

        private var cache: T? = null
    }

    class SafeCachedProperty<T : Any>(
        parent: GsonSharedPreferences,
        type: Type,
        default: T
    ) : SafeProperty<T>(parent, type, default) {
        override fun getValue(thisRef: GsonSharedPreferences, property: KProperty<*>): T {
            try {
                // super never returns null, since an absent key gives default, so one successful
                // read fills the cache for good.
                cache = cache ?: super.getValue(thisRef, property)
                return cache!!
            } catch (e: Throwable) {
                Timber.e(e, "Read failed")
                // A failed read stores and caches default.
                unsafe.applyValue(thisRef, property, default)
                cache = default
                return cache!!
            }
        }

        override fun setValue(thisRef: GsonSharedPreferences, property: KProperty<*>, value: T) {
            try {
                cache = value
                unsafe.applyValue(thisRef, property, cache)
            } catch (e: Throwable) {
                Timber.e(e, "Write failed")
                // If serializing value throws, default is stored instead.
                unsafe.applyValue(thisRef, property, default)
            }
        }

        private var cache: T? = null
    }
}
