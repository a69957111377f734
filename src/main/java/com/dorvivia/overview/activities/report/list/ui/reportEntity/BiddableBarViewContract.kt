package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.support.annotation.ColorRes
import android.support.annotation.StringRes

/**
 * The presenter writes these members and reads biddableSectionVisible back to decide what to
 * fill.
 */
interface BiddableBarViewContract {

    var biddableSectionVisible: Boolean

    fun setBiggableToggleText(@StringRes textRes: Int)

    var biddableCampaignToggleValue: Boolean

    var biddableCampaignToggleEnabled: Boolean

    fun clearBiddableSectionTags()

    fun addTagInBiddableSection(@StringRes textRes: Int, @ColorRes colorResId: Int)

    fun addTagInBiddableSection(text: String, @ColorRes colorResId: Int)

    /**
     * The listener receives the switch's Boolean value.
     */
    var onBiddableCampaignToggleSwitch: (Boolean) -> Unit
}
