/*
 * Declares the report screen's view surface: event callbacks the display invokes, setup and update
 * calls, and the last touch position.
 */
package com.dorvivia.overview.activities.report

import android.view.Menu
import android.view.View
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.CustomVariableResource

interface ReportDisplay {
    var onRefresh       : () -> Unit
    var onSearch        : () -> Unit
    var onNavigationItemClick : () -> Unit
    var onFabClick      : () -> Unit

    fun createMenu(menu : Menu)
    fun init()
    fun updateFabToggle(bottomSheetExpanded : Boolean)
    fun postDelayed(action: () -> Unit, duration: Long)
    fun showTotalsPopupMenu(view: View, onAdd: () -> Unit)
    fun setGroupingName(groupings : List<GroupBy>, variables : List<CustomVariableResource>)

    /**
     * Last touch coordinates, kept so callers can place UI near where the user tapped.
     */
    var lastTouchX  : Int
    var lastTouchY  : Int
}
