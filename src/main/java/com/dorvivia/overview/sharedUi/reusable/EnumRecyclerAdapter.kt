/*
 * A selectable list of enum-like values, where each row is a centered TextView showing a string
 * resource looked up per item. Each item is wrapped with a selected flag, and that flag drives the
 * row's selected state, which the background and text color state lists use. A click first calls
 * the caller's callback and then sets `selectedItem`. Setting `selectedItem` rebuilds the wrapped
 * list so that only matching entries are flagged, then redraws every row.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.cachedPixels

class EnumRecyclerAdapter<T>(
        initialItems: List<T>,
        private val onItemClick: (T) -> Unit,
        private val getNameResIdForItem: (T) -> Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts with nothing selected, so reading `selectedItem` before any selection is made would
     * throw.
     */
    private var items: List<EnumRecyclerData<T>> = initialItems.map { EnumRecyclerData(it, false) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            EnumVH.create(parent.context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as EnumVH).bind(item, ::onItemClick, getNameResIdForItem(item.enum))
    }

    override fun getItemCount(): Int = items.size

    /**
     * The caller's callback runs before the selection changes, so inside that callback
     * `selectedItem` still returns the previous value.
     */
    private fun onItemClick(item: T) {
        onItemClick.invoke(item)
        selectedItem = item
    }

    var selectedItem: T
        get() = items.first { it.selected }.enum
        set(value) {
            // Matching uses `==`, so equal duplicates are all flagged, and the getter returns the
            // earliest one.
            items = items.map { it.copy(selected = it.enum == value) }
            // A full refresh is needed because both the newly selected row and the previously
            // selected row have to rebind.
            notifyDataSetChanged()
        }

    data class EnumRecyclerData<out T>(
            val enum: T,
            val selected: Boolean
    )

    class EnumVH(
            val view: TextView
    ) : RecyclerView.ViewHolder(view) {
        fun <T> bind(item: EnumRecyclerData<T>, onItemClick: (item: T) -> Unit, nameResId: Int) {
            view.setText(nameResId)
            view.isSelected = item.selected
            view.setOnClickListener { onItemClick(item.enum) }
        }

        companion object {
            fun create(context: Context): EnumVH {
                val view = TextView(context).apply {
                    val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    val smallMargin = cachedPixels(context, R.dimen.half_default_app_padding)
                    // Vertical margins are half the horizontal ones. For example, if the dimen
                    // resolves to 8 px, the margins are 8 px left and right and 4 px top and
                    // bottom.
                    val vSmallMargin = smallMargin / 2
                    params.setMargins(smallMargin, vSmallMargin, smallMargin, vSmallMargin)
                    layoutParams = params
                    textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                    setTextAppearance(this.context, R.style.text_very_small_label)
                    setBackgroundResource(R.drawable.enum_item_background)
                    setTextColor(
                            context.resources.getColorStateList(R.color.enum_text_color))
                    cachedPixels(context, R.dimen.half_default_app_padding)
                            .let { padding -> setPadding(padding, padding, padding, padding) }
                }
                return EnumVH(view)
            }
        }
    }
}
