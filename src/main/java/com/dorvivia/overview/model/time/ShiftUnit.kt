/*
 * Units an offset range moves in, each with a symbol used in report text.
 */
package com.dorvivia.overview.model.time

enum class ShiftUnit(val symbol: String) {
    Hour("h"), Day("d"), Month("M"), Year("y")
}
