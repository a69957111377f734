package com.dorvivia.overview.sharedUi.chart

import com.dorvivia.overview.model.criteria.ValueType

/**
 * The unit shown next to values of this type; empty when there is none.
 */
fun getSymbol(valueType: ValueType): String = when (valueType) {
    ValueType.MONEY -> "$"
    ValueType.PERCENTAGE -> "%"
    ValueType.NUMBER, ValueType.UNKNOWN -> ""
}
