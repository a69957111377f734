// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting.components.ComponentBase), which no
// registry here serves: what axes, legend and description share. It keeps what it is given.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.Typeface

abstract class ComponentBase {

    private var enabled = true
    val isEnabled: Boolean get() = enabled

    internal var typefaceKept: Typeface? = null
    /** In dp, as in the library. */
    internal var textSizeDp = 10f
    internal var textColorKept = Color.BLACK

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setTypeface(typeface: Typeface?) {
        typefaceKept = typeface
    }

    fun setTextSize(size: Float) {
        textSizeDp = size
    }

    fun setTextColor(color: Int) {
        textColorKept = color
    }
}
