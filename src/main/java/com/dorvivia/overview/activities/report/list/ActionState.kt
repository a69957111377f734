/*
 * Holds an item's pending toggle and bid edit flags, both false by default.
 */
package com.dorvivia.overview.activities.report.list

data class ActionState(
        val hasPendingToggleRequest: Boolean = false,
        val hasPendingBidEditRequest: Boolean = false
)
