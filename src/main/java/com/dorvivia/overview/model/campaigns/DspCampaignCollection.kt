/*
 * Wraps a list of DspCampaignResource entries under the dspCampaigns property.
 */
package com.dorvivia.overview.model.campaigns

data class DspCampaignCollection(
        val dspCampaigns: List<DspCampaignResource>
)
