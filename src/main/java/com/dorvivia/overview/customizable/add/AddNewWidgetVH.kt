/*
 * Shows one widget kind as an icon-and-text button. On each bind it fills both parts from the
 * provider's add-button resources, so a recycled holder keeps nothing from its last item.
 */
package com.dorvivia.overview.customizable.add

import android.support.v7.widget.RecyclerView

import com.dorvivia.overview.customizable.WidgetDataProvider
import com.dorvivia.overview.sharedUi.reusable.IconAndTextButton

class AddNewWidgetVH(val addView: IconAndTextButton) : RecyclerView.ViewHolder(addView) {

    fun bind(data: WidgetDataProvider<*>) {
        data.createNewItemIconAndText.apply {
            addView.icon.setImageResource(iconRes)
            addView.text.setText(textRes)
        }
    }
}
