/*
 * Wraps a list of ItemDetailResource entries under the affiliateNetworks property.
 */
package com.dorvivia.overview.model.campaigns

data class AffiliateNetworksResponse(
        val affiliateNetworks: List<ItemDetailResource>
)
