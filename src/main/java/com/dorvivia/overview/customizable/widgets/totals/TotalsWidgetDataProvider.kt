/*
 * Registers the totals widget with the customizable overview. It supplies the icon and label used
 * to add it, pairs the TotalsWidgetData class with its type string for the type adapter, and
 * creates blank widgets and their customization screen.
 */
package com.dorvivia.overview.customizable.widgets.totals

import com.dorvivia.overview.customizable.AddWidgetResources
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.customizable.customization.CustomizationFragment
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.widgets.totals.customization.TotalsCustomizationFragment

object TotalsWidgetDataProvider : WidgetDataProvider<TotalsWidgetData> {

    override val createNewItemIconAndText =
        AddWidgetResources(R.drawable.ic_widget_numbers, R.string.widget_numbers)

    /**
     * Uses the same typeName constant that TotalsWidgetData exposes as its type, so the class and
     * its stored tag stay in step.
     */
    override val typeAdapterConfig: Pair<Class<out WidgetData>, String> =
        TotalsWidgetData::class.java to TotalsWidgetData.typeName

    override fun createEmptyWidgetData() = TotalsWidgetData()
    override fun createCustomizationFragment(): CustomizationFragment<TotalsWidgetData> = TotalsCustomizationFragment()
}
