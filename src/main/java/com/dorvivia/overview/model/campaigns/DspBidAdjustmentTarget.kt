/*
 * Required key and value strings; negate and name are optional, defaulting to null.
 */
package com.dorvivia.overview.model.campaigns

data class DspBidAdjustmentTarget(
        val key: String,
        val value: String,
        val negate: Boolean? = null,
        val name: String? = null
)
