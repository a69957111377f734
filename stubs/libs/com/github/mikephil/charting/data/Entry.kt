// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.data.Entry), which no registry here
// serves: one point of a line, x and y.
package com.github.mikephil.charting.data

class Entry(val x: Float, val y: Float)
