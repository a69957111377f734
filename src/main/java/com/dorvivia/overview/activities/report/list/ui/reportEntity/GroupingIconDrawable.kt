/*
 * Draws a round badge: an outline-colored disc, a slightly smaller background-colored disc on top
 * of it so a thin ring shows at the edge, and an optional icon centered inside. The geometry is
 * recomputed from the current bounds on every draw. setIcon swaps the icon and asks for a redraw.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.dorvivia.overview.R

class GroupingIconDrawable(ctx: Context): Drawable() {

    private val bigCirclePaint : Paint = Paint().apply {
        color = ContextCompat.getColor(ctx, R.color.content_background)
        isAntiAlias = true
    }

    private val outlineWidth = 2
    private val outlinePaint : Paint = Paint().apply {
        color = ContextCompat.getColor(ctx, R.color.outline_color)
        isAntiAlias = true
    }

    private var iconDrawable : Drawable? = null

    private var width = 0
    private var height = 0

    override fun draw(canvas: Canvas) {
        val bounds = bounds

        width = bounds.right - bounds.left
        height = bounds.bottom - bounds.top

        // The outline radius is width/2 - 2 + outlineWidth, e.g. 50 for width 100, while the fill
        // below uses 48, which leaves a 2 px ring. Both radii come from the width alone.
        canvas.drawCircle(width / 2f, height / 2f,  width / 2f - 2 + outlineWidth, outlinePaint)

        canvas.drawCircle(width / 2f, height / 2f,  width / 2f - 2, bigCirclePaint)

        // For width 100 this gives 25, so the icon rect is a 50 x 50 square around the center,
        // half the badge width.
        val iconRectSize = width / 4

        val iconRect = Rect(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY()).apply {
            left -= iconRectSize
            right += iconRectSize
            top -= iconRectSize
            bottom += iconRectSize
        }

        iconDrawable?.bounds = iconRect
        iconDrawable?.draw(canvas)
    }

    /**
     * invalidateSelf makes the host redraw so the new icon appears without waiting for other
     * changes.
     */
    fun setIcon(icon: Drawable) {
        iconDrawable = icon
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {}

    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun setColorFilter(colorFilter: ColorFilter?) {}


}
