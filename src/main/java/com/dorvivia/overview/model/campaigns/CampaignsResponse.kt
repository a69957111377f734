/*
 * Wraps campaign entries as ItemDetailResource items, the element type affiliate networks also
 * use.
 */
package com.dorvivia.overview.model.campaigns

data class CampaignsResponse(
        val campaigns: List<ItemDetailResource>
)
