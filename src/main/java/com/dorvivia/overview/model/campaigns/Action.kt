/*
 * Seven operation kinds, listed per adjustment in DspBidAdjustment.actions.
 */
package com.dorvivia.overview.model.campaigns

enum class Action {
    PAUSE, RESUME, BID, DELETE, DUPLICATE, RESET_CAMPAIGN_BUDGET, RESET_DAILY_BUDGET
}
