// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.Description), which no
// registry here serves: the chart's description text (kept, not drawn).
package com.github.mikephil.charting.components

class Description : ComponentBase() {

    internal var text = "Description Label"

    fun setText(text: String) {
        this.text = text
    }
}
