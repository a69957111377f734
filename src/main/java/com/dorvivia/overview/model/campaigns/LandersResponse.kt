/*
 * Wraps the list of lander items, each described by an ItemDetailResource.
 */
package com.dorvivia.overview.model.campaigns

data class LandersResponse(
    val landers: List<ItemDetailResource>
)
