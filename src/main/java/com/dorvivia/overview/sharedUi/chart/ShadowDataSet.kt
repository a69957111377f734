/*
 * Subclasses LineDataSet without adding anything, passing the entries and label straight through.
 */
package com.dorvivia.overview.sharedUi.chart

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

class ShadowDataSet(
    yVals: List<Entry>,
    label: String
) : LineDataSet(yVals, label)
