/*
 * A vertical LinearLayout with an icon stacked above a centered label. Whichever constructor is
 * used, the property initializers and `init` run after the superclass constructor. They create
 * both child views, apply `default_app_padding` on every side, and add the icon first so that it
 * sits on top.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

class IconAndTextButton : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Added with `addView` and no explicit params, so it gets the LinearLayout's generated default
     * layout params.
     */
    val icon = ImageView(context)
    val text = TextView(context).apply {
        // The label spans the full width so that centering works against the whole button rather
        // than just the text.
        layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        gravity = Gravity.CENTER
        textAlignment = TextView.TEXT_ALIGNMENT_CENTER
    }

    init {
        ResCache.cachedPixels(R.dimen.default_app_padding, context).let { padding ->
            setPadding(padding, padding, padding, padding)
        }
        orientation = VERTICAL
        addView(icon)
        addView(text)
    }
}
