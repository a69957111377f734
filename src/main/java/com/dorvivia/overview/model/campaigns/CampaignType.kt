/*
 * Three campaign kinds, declared in the order CUSTOM, ZERO_PARK, DSP.
 */
package com.dorvivia.overview.model.campaigns

enum class CampaignType {
    CUSTOM, ZERO_PARK, DSP
}
