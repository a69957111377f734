/*
 * Wraps a list of DspBidAdjustment entries under the bidAdjustments property.
 */
package com.dorvivia.overview.model.campaigns

data class DspBidAdjustmentsCollection(
        val bidAdjustments: List<DspBidAdjustment>
)
