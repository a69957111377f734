/*
 * Expects values already in percent: 50 becomes 0.5, and the parent's percent pattern multiplies
 * that back to "50%".
 */
package com.dorvivia.overview.sharedUi.chart

import com.github.mikephil.charting.components.AxisBase

class PercentValueFormatter: ScaleValueFormatter(suffix = "%") {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        return super.getFormattedValue(value / 100, axis)
    }

}
