package com.beltenex.common.framework

import android.content.Context

/**
 * getName resolves on every call, so it follows the given context's resources.
 */
interface HasNameResource {
    /**
     * String resource id for the name.
     */
    val nameResId: Int

    /**
     * Name resolved from [nameResId].
     */
    fun getName(ctx: Context): String = ctx.getString(nameResId)
}
