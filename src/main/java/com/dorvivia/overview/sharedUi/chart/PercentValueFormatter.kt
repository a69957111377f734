package com.dorvivia.overview.sharedUi.chart

import b.b.a.a.d.a_2 as AxisBase

class PercentValueFormatter: ScaleValueFormatter(suffix = "%") {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // Scales down by 100 before formatting, e.g. 2500 gives "25%" and 50 gives "0.5%".
        return super.getFormattedValue(value / 100, axis)
    }

}
