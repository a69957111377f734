/*
 * Two-valued pause toggle, separate from the broader CampaignStatus enumeration.
 */
package com.dorvivia.overview.model.campaigns

enum class CampaignPauseToggleState {
    PAUSED, UNPAUSED
}
