/*
 * Builds a custom-styled Toast: a colored TextView inside a FrameLayout with a tag background. It
 * uses one dimension for both padding and margin, and returns it unshown.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.support.annotation.StringRes
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

fun toast(context: Context, @StringRes textResId: Int, length: Int): Toast {

    val tv = TextView(context).apply {
        setText(textResId)
        setTextColor(ResCache.cachedColor(R.color.porcelain_white, context))
    }

    val layout = FrameLayout(context).apply {
        setBackgroundResource(R.drawable.tag_background)
        // The same half padding is used as the text's margin below, so the text is inset by twice
        // this value.
        val padding = ResCache.cachedPixels(R.dimen.half_default_app_padding, context)
        setPadding(padding, padding, padding, padding)
    }

    val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
        val margin = ResCache.cachedPixels(R.dimen.half_default_app_padding, context)
        setMargins(margin, margin, margin, margin)
    }
    layout.addView(tv, layoutParams)

    // Sets the custom view and duration only; the caller must call show().
    val toast = Toast(context).apply {
        view = layout
        duration = length
    }

    return toast
}
