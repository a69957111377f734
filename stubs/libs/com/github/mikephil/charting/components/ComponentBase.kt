// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.ComponentBase), which no
// registry here serves: what axes, legend and description share. It keeps whether it is enabled; the
// stand-in chart draws no text, so the text settings are taken and dropped.
package com.github.mikephil.charting.components

import android.graphics.Typeface

abstract class ComponentBase {

    private var enabled = true
    val isEnabled: Boolean get() = enabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setTypeface(typeface: Typeface?) = Unit

    fun setTextSize(size: Float) = Unit

    fun setTextColor(color: Int) = Unit
}
