/*
 * Custom view that draws a row of page dots and cross-fades a highlight from one dot to the next
 * as a pager scrolls. Callers pass the current page and offset to onPageScrolled, which stores
 * them and invalidates; onDraw then reads them along with the size saved by onSizeChanged. Each
 * dot is drawn in the off color first, then drawn again in the on color with an alpha from
 * getDotAlpha.
 */
package com.beltenex.common.views.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.beltenex.common.R
import com.beltenex.common.framework.dpToPx

class DotPageIndicator: View {

    val dotPaintOn: Paint
    val dotPaintOff: Paint
    /**
     * Set to 4 by every constructor; changing it later does not invalidate, so the new count
     * appears only on the next redraw.
     */
    var pages: Int
    private var position: Int = 0
    private var positionOffset: Float = 0f
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    constructor(ctx: Context) : super(ctx) {
        dotPaintOn = Paint()
        dotPaintOn.color = context.resources.getColor(R.color.loader_animation_color2)
        dotPaintOn.isAntiAlias = true
        dotPaintOff = Paint()
        dotPaintOff.color = context.resources.getColor(R.color.loader_animation_color4)
        dotPaintOff.isAntiAlias = true
        pages = 4
    }
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        dotPaintOn = Paint()
        dotPaintOn.color = context.resources.getColor(R.color.loader_animation_color2)
        dotPaintOn.isAntiAlias = true
        dotPaintOff = Paint()
        dotPaintOff.color = context.resources.getColor(R.color.loader_animation_color4)
        dotPaintOff.isAntiAlias = true
        pages = 4
    }
    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        dotPaintOn = Paint()
        dotPaintOn.color = context.resources.getColor(R.color.loader_animation_color2)
        dotPaintOn.isAntiAlias = true
        dotPaintOff = Paint()
        dotPaintOff.color = context.resources.getColor(R.color.loader_animation_color4)
        dotPaintOff.isAntiAlias = true
        pages = 4
    }

    private fun getDotAlpha(page: Int): Int {
        return if (page == position) {
            // At offset 0.25, dot position gets round(191.25) = 191 and the next dot gets 64, so
            // the two alphas add up to 255.
            Math.round(255 * (1 - positionOffset))
        } else if (page == position + 1) {
            Math.round(255 * positionOffset)
        } else {
            0
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val circleRadius: Float = context.dpToPx(6).toFloat()
        val circleSpace: Float = context.dpToPx(12).toFloat()
        val circleTotalSize = circleRadius + circleSpace
        // Centers the row: each step is radius plus spacing, so n dots have (n-1) steps between
        // the first and last centers.
        val dotStartX = (viewWidth - (pages - 1) * circleTotalSize) / 2 //cx
        val dotY = viewHeight / 2f //cy
        (0 until pages).forEach { i ->
            canvas.drawCircle(dotStartX + i * circleTotalSize, dotY, circleRadius, dotPaintOff)
            // Every dot other than position and position + 1 gets alpha 0, so only its off color
            // shows.
            dotPaintOn.alpha = getDotAlpha(i)
            canvas.drawCircle(dotStartX + i * circleTotalSize, dotY, circleRadius, dotPaintOn)
        }
    }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        this.position = position
        this.positionOffset = positionOffset
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewWidth = w
        this.viewHeight = h
    }
}
