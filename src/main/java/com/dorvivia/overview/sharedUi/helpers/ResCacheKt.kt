/*
 * Context extensions that forward to ResCache so callers can write context.cachedColor(id).
 */
@file:JvmName("ResCacheKt")

package com.dorvivia.overview.sharedUi.helpers

import android.content.Context
import android.support.annotation.ArrayRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes

fun Context.cachedArray(@ArrayRes arrayRes: Int) = ResCache.cachedArray(arrayRes, this)

fun Context.cachedColor(@ColorRes colorRes: Int) = ResCache.cachedColor(colorRes, this)

fun Context.cachedPixels(@DimenRes dimenRes: Int) = ResCache.cachedPixels(dimenRes, this)

/**
 * The cachedPixels extension above compiles to the same JVM signature, static
 * cachedPixels(Context, int), so this one needs a different JVM name.
 */
@JvmName("cachedPixelsOf")
fun cachedPixels(context: Context, @DimenRes dimenRes: Int) = ResCache.cachedPixels(dimenRes, context)
