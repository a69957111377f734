// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.highlight.Highlight), which no
// registry here serves: the entry a touch selected (its x and the index of its data set), and where
// the chart drew it.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val dataSetIndex: Int) {
    var drawX = 0f
        internal set
    var drawY = 0f
        internal set
}
