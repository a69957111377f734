/*
 * Persists the widget list as JSON in a private SharedPreferences file named
 * "customizable-layout-" plus the config name, so each config name keeps its own layout.
 * Serialization goes through WidgetRegister.gson, so WidgetRegister.init has to have run first.
 */
package com.dorvivia.overview.customizable.store

import android.content.Context
import android.content.SharedPreferences
import com.beltenex.common.storage.GsonSharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvivia.overview.customizable.recycler.WidgetData

class WidgetSharedPreferencesStore(override val sharedPreferences: SharedPreferences)
    : WidgetStore, GsonSharedPreferences {

    override val gson: Gson
        get() = WidgetRegister.gson

    companion object {
        fun fromConfig(context: Context, widgetConfigName: String): WidgetSharedPreferencesStore {
            val sharedPref =
                    context.getSharedPreferences("customizable-layout-$widgetConfigName",
                            Context.MODE_PRIVATE)
            return WidgetSharedPreferencesStore(sharedPref)
        }
    }

    /**
     * The TypeToken keeps the List<WidgetData> element type that erasure would otherwise drop;
     * initialWidgetsConfig is handed in alongside it.
     */
    override var widgets: List<WidgetData> by GsonSharedPreferences.SafeCachedProperty(this,
            object : TypeToken<List<WidgetData>>() {}.type, initialWidgetsConfig)
}
