/*
 * Memoizes resource lookups in three process-wide maps keyed by resource id: colors, dimension
 * pixel sizes, and the resource ids inside typed arrays. Each lookup checks its map first. On a
 * miss it reads from the given context and stores the result. The first context used for an id
 * therefore fixes the value that every later call returns, whatever context that call passes.
 */
package com.dorvivia.overview.sharedUi.helpers

import android.content.Context
import android.support.annotation.ArrayRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.v4.content.ContextCompat

object ResCache {

    private val colorMap: MutableMap<Int, Int> = mutableMapOf()
    private val dimenMap: MutableMap<Int, Int> = mutableMapOf()
    private val arrayMap: MutableMap<Int, List<Int>> = mutableMapOf()

    fun cachedArray(@ArrayRes arrayRes: Int, context: Context): List<Int> {
        return if (arrayMap.containsKey(arrayRes)) {
            arrayMap.getValue(arrayRes)
        } else {
            val typedArray = context.resources.obtainTypedArray(arrayRes)
            // Entries that are not resource references become -1.
            val arrayResIds = (0 until typedArray.length()).map { i -> typedArray.getResourceId(i, -1) }
            // Recycled right after reading, since only the extracted ids are kept.
            typedArray.recycle()
            arrayMap[arrayRes] = arrayResIds

            arrayResIds
        }
    }

    fun cachedColor(@ColorRes colorRes: Int, context: Context): Int {
        return if (colorMap.containsKey(colorRes)) {
            colorMap.getValue(colorRes)
        } else {
            val color = ContextCompat.getColor(context, colorRes)
            colorMap[colorRes] = color

            color
        }
    }

    fun cachedPixels(@DimenRes dimenRes: Int, context: Context): Int {
        return if (dimenMap.containsKey(dimenRes)) {
            dimenMap.getValue(dimenRes)
        } else {
            // getDimensionPixelSize rounds to whole pixels, giving at least 1 for a nonzero size.
            val pixels = context.resources.getDimensionPixelSize(dimenRes)
            dimenMap[dimenRes] = pixels

            pixels
        }
    }
}
