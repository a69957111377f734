/*
 * Request body naming the campaign ids to refresh; the list itself cannot be null.
 */
package com.dorvivia.overview.model.campaigns

data class ZpCampaignRefreshRequestBody(
    val ids: List<String>
)
