package com.dorvivia.overview.sharedUi.chart

import b.b.a.a.e.j as Entry
import b.b.a.a.e.l as LineDataSet

/**
 * Adds nothing to LineDataSet, so only its type tells it apart.
 */
class ShadowDataSet(
    yVals: List<Entry>,
    label: String
) : LineDataSet(yVals, label)
