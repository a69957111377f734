/*
 * Holds mutable options for list-item clicks, filter removal, back navigation in reports, the
 * initial page and closing the grouping sheet.
 */
package com.dorvivia.overview.core

interface Settings {
    var clickOnListItemPerformsDrilldown: Boolean
    var changeGroupingAfterRemovingFilter: Boolean
    var backPressInReportRestoresPreviousCriteria: Boolean
    var initialPage: Int
    var closeGroupingSheetAfterSingleSelection: Boolean
}
