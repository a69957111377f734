/*
 * Declares what a presenter may change on one report row, on top of BiddableBarViewContract.
 * ReportEntityView is the implementation in this package.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.support.annotation.DrawableRes

import com.joanzapata.iconify.Icon

interface ReportEntityViewContract : BiddableBarViewContract {
    var onDrilldownClick: () -> Unit

    fun setName(name: String)

    fun hideStaticColumn(tileIndex: Int)

    var iconVisible: Boolean

    var drilldownButtonVisible: Boolean

    fun setProfitState(state: ColoredValue)

    fun setIcon(url: String)

    fun setIcon(icon: Icon)

    fun setIcon(@DrawableRes res: Int)

    var columnsFrameVisible: Boolean

    /**
     * Callers may omit boldLabel and valueState, which default to false and ColoredValue.ZERO.
     * tileIndex must be 0 to 3 for ReportEntityView.
     */
    fun setStaticColumnValue(
        tileIndex: Int,
        title: String,
        reportValue: String,
        boldLabel: Boolean = false,
        valueState: ColoredValue = ColoredValue.ZERO
    )
}
