// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.IMarker), which no
// registry here serves: what the chart draws over a highlighted entry.
package com.github.mikephil.charting.components

import android.graphics.Canvas
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

interface IMarker {
    fun getOffset(): MPPointF
    fun refreshContent(entry: Entry, highlight: Highlight)
    fun draw(canvas: Canvas, posX: Float, posY: Float)
}
