/*
 * Small Android helpers for Timber logging tagged with the caller's class name, dp and pixel
 * conversion, toolbar setup, and running code only from a given API level up. The back button of a
 * child toolbar uses apiLevel21 to choose between a transition-aware finish and a plain finish.
 */
package com.beltenex.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.support.v7.widget.Toolbar
import android.view.View
import com.google.gson.reflect.TypeToken
import timber.log.Timber
import java.lang.reflect.Type

/**
 * Tags only the next Timber call with the receiver's simple class name, and a null receiver logs
 * without a tag. A given throwable is logged along with the message.
 */
fun Any?.d(msg: String, t: Throwable? = null) {
    this?.apply { Timber.tag(this::class.java.simpleName) }

    t?.apply { Timber.d(this, msg) } ?: Timber.d(msg)
}

fun Any?.w(msg: String, t: Throwable? = null) {
    this?.apply { Timber.tag(this::class.java.simpleName) }

    t?.apply { Timber.w(this, msg) } ?: Timber.w(msg)
}

/**
 * Scales by densityDpi over 160 and truncates, so 10 dp at 480 dpi gives 30 pixels, and 1 dp at
 * 240 dpi gives 1 pixel rather than 2.
 */
fun Context.convertDpToPixels(dp: Int): Int {
    val dpi = this.resources.displayMetrics.densityDpi
    return (dp * (dpi / 160f)).toInt()
}

fun Context.convertPixelsToDp(px: Float): Float {
    val dpi = this.resources.displayMetrics.densityDpi
    return px / (dpi / 160f)
}

@SuppressLint("NewApi")
fun Activity.setUpChildToolbar(toolbar: Toolbar, menuId: Int, listener: Toolbar.OnMenuItemClickListener?, backViewId: Int) {
    setUpToolbar(toolbar, menuId, listener)
    toolbar.findViewById<View>(backViewId)
            .setOnClickListener {
                apiLevel21({
                    finishAfterTransition()
                }, {
                    finish()
                })
            }
}

fun Activity.setUpToolbar(toolbar: Toolbar, menuId: Int, listener: Toolbar.OnMenuItemClickListener?) {
    toolbar.inflateMenu(menuId)
    // The menu is inflated even when listener is null, and only the click listener is skipped.
    if (listener is Toolbar.OnMenuItemClickListener) {
        toolbar.setOnMenuItemClickListener(listener)
    }
}

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun apiLevel21(ok: () -> Unit, or: () -> Unit) = apiLevel(Build.VERSION_CODES.LOLLIPOP, ok, or)

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun apiLevel21(ok: () -> Unit) = apiLevel(Build.VERSION_CODES.LOLLIPOP, ok, null)

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
fun apiLevel22(ok: () -> Unit, fallback: (() -> Unit)?) = apiLevel(Build.VERSION_CODES.LOLLIPOP_MR1, ok, fallback)

/**
 * Runs ok when SDK_INT is at least level; otherwise it runs fallback if one is given, or else
 * nothing.
 */
fun apiLevel(level: Int, ok: () -> Unit, fallback: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= level) {
        ok()
    } else {
        if (fallback != null) fallback()
    }
}

private inline fun <reified T> typeToken(): Type {
    return object : TypeToken<T>() {}.type
}
