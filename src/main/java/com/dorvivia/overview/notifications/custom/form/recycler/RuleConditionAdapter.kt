/*
 * Feeds a RecyclerView a mixed list of condition rows and add rows. It picks a holder type for
 * each item kind and passes the same callback to every bound holder. updateItems replaces the
 * whole list.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class RuleConditionAdapter(var items: List<ConditionRecyclerItem>,
                           val callback: RuleConditionCallback): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class Type {
        ADD, ITEM;

        companion object {
            /**
             * View types are stored as enum ordinals, so ADD is 0 and ITEM is 1; reordering the
             * constants changes these numbers.
             */
            fun fromOrdinal(ordinal: Int): Type = Type.values()[ordinal]
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is Condition -> Type.ITEM
            AddNewCondition -> Type.ADD
        }.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (Type.fromOrdinal(viewType)) {
            Type.ADD ->  NewConditionVH.create(parent)
            Type.ITEM -> ConditionVH.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ConditionVH -> {
                (items[position] as? Condition)?.let {
                    holder.bind(it, callback)
                }
            }
            is NewConditionVH -> {
                holder.bind(callback)
            }
        }
    }

    fun updateItems(newItems: List<ConditionRecyclerItem>) {
        items = newItems
        // Redraws every row, since the new list is not compared with the old one.
        notifyDataSetChanged()
    }
}
