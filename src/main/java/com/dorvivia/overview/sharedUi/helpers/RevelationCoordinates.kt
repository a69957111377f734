/*
 * Holds the entrance and exit points for a circular activity reveal.
 */
package com.dorvivia.overview.sharedUi.helpers

data class RevelationCoordinates(
    val revelationX: Int,
    val revelationY: Int,
    val unrevelationX: Int,
    val unrevelationY: Int
) {
    /**
     * Uses the reveal point for the exit as well.
     */
    constructor(revelationX: Int, revelationY: Int)
        : this(revelationX, revelationY, revelationX, revelationY)

    /**
     * Each missing exit axis falls back on its own; for example, (10, 20, null, 5) gives the exit
     * point (10, 5).
     */
    constructor(revelationX: Int, revelationY: Int, unrevelationX: Int?, unrevelationY: Int?)
            : this(
            revelationX,
            revelationY,
            unrevelationX ?: revelationX,
            unrevelationY ?: revelationY
    )
}
