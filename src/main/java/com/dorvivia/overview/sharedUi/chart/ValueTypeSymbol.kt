package com.dorvivia.overview.sharedUi.chart

import com.dorvivia.overview.model.criteria.ValueType

/**
 * Function form of ValueType.getSymbol, as the chart presenter and legend call it.
 */
fun getSymbol(valueType: ValueType): String = valueType.getSymbol()
