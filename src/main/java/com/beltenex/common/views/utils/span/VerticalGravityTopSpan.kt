/*
 * Draws spanned text with its baseline one text size below the top of a line whose height comes
 * from a dimension resource.
 */
package com.beltenex.common.views.utils.span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.properties.Delegates

class VerticalGravityTopSpan(ctx: Context, resId: Int): ReplacementSpan() {

    private var lineHeightInPx by Delegates.notNull<Int>()

    init {
        lineHeightInPx = ctx.resources.getDimensionPixelSize(resId)
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // The line top is taken as bottom minus that height: bottom 100, height 40 and text size
        // 20 give baseline 80.
        canvas.drawText(text, start, end, x, bottom - lineHeightInPx + paint.textSize, paint)
    }

    override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return paint?.measureText(text, start, end)?.toInt() ?: 0
    }
}
