/*
 * Stores objects as JSON in an Android Bundle, optionally gzip-compressed and Base64-encoded
 * through GzipUtil, and converts plain strings, always with the shared GsonProvider.gson. The
 * Bundle helpers log and swallow failures, and their reads return null, while fromJson and
 * toJsonString let exceptions through.
 */
package com.dorvivia.overview.client.portal.gson

import android.os.Bundle
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import timber.log.Timber

inline fun <reified T> String.fromJson(): T = GsonProvider.gson.fromJson<T>(this, object : TypeToken<T>() {}.type)

inline fun <reified T> Bundle.getObjectWithGson(key: String): T? {
    return this.getObjectWithGson(key, typeToken<T>())
}

fun <T> Bundle.getObjectWithGson(key: String, type: Type): T? {
    // A missing key returns null without calling Gson.
    val string = getString(key, null) ?: return null
    return try {
        GsonProvider.gson.fromJson<T>(string, type)
    } catch (t: Throwable) {
        Timber.e("Error while reading gson from bundle")
        null
    }
}

inline fun <reified T> Bundle.getObjectWithGsonGzip(key: String): T? {
    return this.getObjectWithGsonGzip(key, typeToken<T>())
}

fun <T> Bundle.getObjectWithGsonGzip(key: String, type: Type): T? {
    val string = getString(key, null) ?: return null
    return try {
        // Bad gzip text makes decode return null, and Gson's fromJson turns a null string into a
        // null result.
        GsonProvider.gson.fromJson<T>(GzipUtil.decode(string), type)
    } catch (t: Throwable) {
        Timber.e("Error while reading gson gzip from bundle")
        null
    }
}

fun Bundle.putObjectWithGson(key: String, obj: Any?) {
    // A null obj writes nothing, so any earlier value under key stays in place.
    if (obj != null) {
        try {
            putString(key, GsonProvider.gson.toJson(obj))
        } catch (t: Throwable) {
            Timber.e("Error while writing gson to bundle")
        }
    }
}

fun Bundle.putObjectWithGsonGzip(key: String, obj: Any?) {
    if (obj != null) {
        try {
            putString(key, GzipUtil.encode(GsonProvider.gson.toJson(obj)))
        } catch (t: Throwable) {
            Timber.e("Error while writing gson gzip to bundle")
        }
    }
}

fun Any.toJsonString(): String = GsonProvider.gson.toJson(this)

// Captures the full generic type of T for Gson
inline fun <reified T> typeToken() = object : TypeToken<T>() {}.type
