/*
 * Creates small centered label views for tags: 10sp text on a rounded background tinted with the
 * given color. It uses fixed 8dp side padding and right margin, and layout params for a horizontal
 * LinearLayout row.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.graphics.PorterDuff
import android.support.annotation.ColorInt
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.joanzapata.iconify.widget.IconTextView
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache

object TagView {
    fun createTag(context: Context, text: String, @ColorInt color: Int): TextView {
        return IconTextView(context).apply {
            this.text = text
            setBackgroundColor(color)
            setTextColor(ResCache.cachedColor(R.color.tag_view_text_color, context))
            textSize = 10f
            // This drawable replaces the plain color set above, so the color is applied as a
            // SRC_IN filter, which keeps the drawable's shape and fills it with color.
            setBackgroundResource(R.drawable.tag_view_background)
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            // Converts 8dp to pixels. For example, density 2.0 gives 16px, used for horizontal
            // padding and the right margin.
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                    resources.displayMetrics).toInt()
            setPadding(padding, 0, padding, 0)
            this.textAlignment = View.TEXT_ALIGNMENT_CENTER
            this.gravity = Gravity.CENTER

            // Width wraps the text, and height fills the parent row.
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT).apply {
                setMargins(0, 0, padding, 0)
            }
            // The last gravity set wins, so the text is vertically centered.
            this.gravity = Gravity.CENTER_VERTICAL
            this.layoutParams = layoutParams
        }
    }
}
