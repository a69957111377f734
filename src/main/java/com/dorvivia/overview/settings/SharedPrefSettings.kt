package com.dorvivia.overview.settings

import android.content.SharedPreferences
import com.beltenex.common.storage.GsonSharedPreferences
import com.google.gson.c.a_2
import com.google.gson.q
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.core.Settings

/**
 * sharedPreferences and gson are the backing store and serializer that each property delegate
 * reads and writes through.
 */
class SharedPrefSettings(
        override val sharedPreferences: SharedPreferences,
        override val gson: q)
    : Settings, GsonSharedPreferences {

    /**
     * The anonymous subclass keeps the generic argument available at runtime; the last argument is
     * the value used when nothing is stored.
     */
    override var closeGroupingSheetAfterSingleSelection: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : a_2<Boolean>() {}.type, false)
    override var changeGroupingAfterRemovingFilter: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : a_2<Boolean>() {}.type, true)
    override var clickOnListItemPerformsDrilldown: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : a_2<Boolean>() {}.type, false)
    /**
     * Stores an ordinal, so reordering PageDefinition entries changes which page a saved value
     * opens.
     */
    override var initialPage: Int by GsonSharedPreferences.SafeCachedProperty(this, object : a_2<Int>() {}.type, PageDefinition.DASHBOARD.ordinal)
    override var backPressInReportRestoresPreviousCriteria: Boolean by GsonSharedPreferences.SafeCachedProperty(this, object : a_2<Boolean>() {}.type, false)
}
