/*
 * Builds the shared Gson used to store widget lists, registering every built-in and external
 * provider's WidgetData subtype under a "type" discriminator field so the list's polymorphic
 * entries round-trip. init must run before gson is read, because reading a lateinit before
 * assignment throws. init also fixes which external providers the providers list reports.
 */
package com.dorvivia.overview.customizable.store

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.widgets.chart.ChartWidgetDataProvider
import com.dorvivia.overview.customizable.widgets.totals.TotalsWidgetDataProvider

object WidgetRegister {

    lateinit var gson: Gson

    private val customizableWidgets: List<WidgetDataProvider<*>> = listOf(
            ChartWidgetDataProvider, TotalsWidgetDataProvider)
    private var externalProviders = listOf<WidgetDataProvider<*>>()
    val providers: List<WidgetDataProvider<*>>
        get() = customizableWidgets + externalProviders

    private fun registerWidgets(builder: GsonBuilder, configs: List<Pair<Class<out WidgetData>, String>>): GsonBuilder {
        val adapterFactory = RuntimeTypeAdapterFactory.of(WidgetData::class.java, "type")
        // Each pair is a subtype class and its label; RuntimeTypeAdapterFactory rejects a class or
        // label registered twice with an exception.
        configs.forEach { adapterFactory.registerSubtype(it.first, it.second) }
        builder.registerTypeAdapterFactory(adapterFactory)
        return builder
    }

    fun init(builder: GsonBuilder, externalProviders: List<WidgetDataProvider<*>> = listOf()) {
        this.externalProviders = externalProviders
        (customizableWidgets + externalProviders)
                .map { it.typeAdapterConfig }
                .let { registerWidgets(builder, it) }
                .create()
                .let {
                    gson = it
                }
    }
}
