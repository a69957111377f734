/*
 * One list row, a bare checkbox built in code, showing an entity's name and checked flag and
 * sending taps to the callback.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class EntityItemVH(val view: AppCompatCheckBox): RecyclerView.ViewHolder(view) {
    fun bind(entity: EntityListItem, callback: EntitySelectorCallback) {
        view.text = entity.entity.name
        view.isChecked = entity.checked
        // Reset on every bind, so a recycled row reports its current entity.
        view.setOnClickListener { callback.onClick(entity.entity) }
    }

    companion object {
        fun create(parent: ViewGroup) = EntityItemVH(AppCompatCheckBox(parent.context))
    }
}
