/*
 * Backs the app's Settings with SharedPreferences through Gson: each option is a property
 * delegated to GsonSharedPreferences.SafeCachedProperty, given a TypeToken for its type and a
 * default value, false for most flags and true for changeGroupingAfterRemovingFilter.
 */
package com.dorvivia.overview.settings

import android.content.SharedPreferences
import com.beltenex.common.storage.GsonSharedPreferences
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.core.Settings

class SharedPrefSettings(
        override val sharedPreferences: SharedPreferences,
        override val gson: Gson)
    : Settings, GsonSharedPreferences {

    override var closeGroupingSheetAfterSingleSelection: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : TypeToken<Boolean>() {}.type, false)
    override var changeGroupingAfterRemovingFilter: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : TypeToken<Boolean>() {}.type, true)
    override var clickOnListItemPerformsDrilldown: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : TypeToken<Boolean>() {}.type, false)
    /**
     * Saved as a PageDefinition ordinal, with the dashboard as default, so reordering that enum
     * changes which page a stored number points to.
     */
    override var initialPage: Int by GsonSharedPreferences.SafeCachedProperty(this, object : TypeToken<Int>() {}.type, PageDefinition.DASHBOARD.ordinal)
    override var backPressInReportRestoresPreviousCriteria: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : TypeToken<Boolean>() {}.type, false)
}
