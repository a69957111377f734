/*
 * Single marker item for the add-widget row; its view type is its name's hash code.
 */
package com.dorvivia.overview.customizable.recycler

object AddWidgetRecyclerItem : CustomizableRecyclerItem() {
    override val viewType: Int = "AddWidgetRecyclerItem".hashCode()
}
