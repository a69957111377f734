// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.utils.MPPointF), which no registry
// here serves: a point in pixels (a marker's offset).
package com.github.mikephil.charting.utils

class MPPointF(val x: Float, val y: Float)
