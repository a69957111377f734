/*
 * Lets a report row pass on biddable toggle changes and drilldown taps.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

interface  ReportEntityCallback {
    fun onBiddableCampaignToggleSwitchChanged(active: Boolean)
    fun onDrilldownClick()
}
