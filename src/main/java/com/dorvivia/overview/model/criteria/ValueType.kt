/*
 * Categories of numeric value, plus UNKNOWN for anything unclassified.
 */
package com.dorvivia.overview.model.criteria

enum class ValueType {
    NUMBER, MONEY, PERCENTAGE, UNKNOWN;
}
