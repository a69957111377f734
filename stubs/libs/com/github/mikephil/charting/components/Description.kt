// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Description), which no
// registry here serves: the chart's description; the stand-in chart draws none, so its text is taken
// and dropped.
package com.github.mikephil.charting.components

class Description : ComponentBase() {

    fun setText(text: String) = Unit
}
