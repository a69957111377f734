package com.dorvivia.overview.model.criteria

/**
 * UNKNOWN is a member like the others, so a when over this enum must handle it.
 */
enum class ValueType {
    NUMBER, MONEY, PERCENTAGE, UNKNOWN;

    /**
     * The unit shown next to values of this type; empty when there is none.
     */
    fun getSymbol(): String = when (this) {
        MONEY -> "$"
        PERCENTAGE -> "%"
        NUMBER, UNKNOWN -> ""
    }
}
