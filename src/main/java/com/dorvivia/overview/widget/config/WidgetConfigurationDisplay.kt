/*
 * Defines the view the controller drives. It holds the configuration being edited and the campaign
 * picker's visibility, and it exposes callback slots that the controller fills in its initializer.
 */
package com.dorvivia.overview.widget.config

import com.beltenex.common.framework.LoadingDisplay
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem
import com.dorvivia.overview.widget.StoredWidgetConfiguration

interface WidgetConfigurationDisplay : LoadingDisplay {
    var value: StoredWidgetConfiguration?
    var campaignSelectionVisibility: Int
    var onOk: (() -> Unit)?
    var onSingleCampaignCheck: ((Boolean) -> Unit)?
    var selectSingleCampaignClicked: () -> Unit
    fun updateSelectedCampaign(campaign: EntityItem)
}
