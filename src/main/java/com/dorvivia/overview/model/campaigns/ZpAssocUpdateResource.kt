/*
 * Pairs an association value and id; bid is optional and defaults to null.
 */
package com.dorvivia.overview.model.campaigns

data class ZpAssocUpdateResource(
    val assocValue: String,
    val assocId: String,
    val bid: Double? = null
)
