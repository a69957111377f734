/*
 * Turns grouping items into a grid of clickable cells, plus full-width rows that hold the
 * sub-items of an open menu. New lists come in through updateContentInAdapter, which diffs them
 * against the current list so only changed rows are redrawn. Each nested row owns a child adapter
 * built with the same callback, so a tap on a sub-item reaches the same onItemClicked as a tap on
 * a top-level cell. setChildrenMatchParent must be called before cells are created, because the
 * flag is read only when a holder is made.
 */
package com.dorvivia.overview.sharedUi.groupingSelector.adapter

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.groupingSelector.GroupByColumnData
import com.dorvivia.overview.sharedUi.groupingSelector.GroupingRecyclerDiffUtilCallback
import com.dorvivia.overview.sharedUi.groupingSelector.GroupingRecyclerItem
import com.dorvivia.overview.sharedUi.groupingSelector.NestedGroupingRecyclerItem
import com.dorvivia.overview.sharedUi.groupingSelector.icon
import com.dorvivia.overview.sharedUi.helpers.ResCache

/**
 * Grouping cells (view type 0) and the full-width row of an open menu's sub-items (view type 1),
 * which shows them in a nested horizontal list served by another instance of this adapter.
 */
class GroupByRecyclerAdapter(
        initialItems: List<GroupingRecyclerItem>,
        private val callback: AdapterCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One instance is shared by the outer adapter and every nested one; getCustomVariables is
     * asked again on each cell bind to build its name.
     */
    interface AdapterCallback {
        fun getCustomVariables(): List<CustomVariableResource>
        fun onItemClicked(item: GroupByColumnData)
    }

    private var items: List<GroupingRecyclerItem> = initialItems

    /**
     * True makes the cells fill the width of their grid span; false wraps them around their
     * content, as in the nested row.
     */
    private var childrenMatchParent = false

    /**
     * Only holders created after the call take the new width; cells that already exist keep their
     * layout params.
     */
    fun setChildrenMatchParent(matchParent: Boolean) {
        childrenMatchParent = matchParent
    }

    /**
     * The diff compares the old list with the new one before the swap. items must hold the new
     * list before dispatchUpdatesTo, because the notifications it sends make RecyclerView read
     * counts and bind rows from items.
     */
    fun updateContentInAdapter(data: List<GroupingRecyclerItem>) {
        val diff = DiffUtil.calculateDiff(GroupingRecyclerDiffUtilCallback(items, data))
        items = data
        diff.dispatchUpdatesTo(this)
    }

    /**
     * For example, a NestedGroupingRecyclerItem at position 3 gives view type 1; every other item
     * gives 0.
     */
    override fun getItemViewType(position: Int): Int =
            if (items[position] is NestedGroupingRecyclerItem) VIEW_TYPE_NESTED else VIEW_TYPE_CELL

    override fun getItemCount(): Int = items.size

    /**
     * Any view type other than VIEW_TYPE_NESTED gets a cell holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == VIEW_TYPE_NESTED) {
                NestedVH.create(parent.context, callback)
            } else {
                GroupByVH.create(parent.context, childrenMatchParent)
            }

    /**
     * A holder is bound only with the kind of item it was created for; any other pairing binds
     * nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            holder is GroupByVH && item is GroupByColumnData -> holder.bind(item, callback)
            holder is NestedVH && item is NestedGroupingRecyclerItem -> holder.bind(item)
        }
    }

    class GroupByVH(
            val view: LinearLayout,
            private val iconView: ImageView,
            private val nameView: TextView
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: GroupByColumnData, callback: AdapterCallback) {
            val context = view.context
            view.isSelected = item.selected
            nameView.isSelected = item.selected
            nameView.text = item.getDisplayName(context, callback.getCustomVariables())
            // The icon takes the text colour of the current state, white on a selected cell.
            val textColors = context.resources.getColorStateList(R.color.enum_text_color)
            // The empty state array selects the colour for the unselected state.
            val state = if (item.selected) intArrayOf(android.R.attr.state_selected) else intArrayOf()
            val iconColor = textColors.getColorForState(state, textColors.defaultColor)
            iconView.setImageDrawable(item.metaCategory.icon?.let {
                IconDrawable(context, it).color(iconColor).sizeRes(R.dimen.group_by_selector_icon_size)
            })
            // The open menu's own cell is dimmed, so the row of its sub-items below stands out.
            view.alpha = if (item.topLevel && item.inGroup) EXPANDED_MENU_ALPHA else 1f
            // The listener is set again on every bind, so a recycled cell reports the item it
            // shows now.
            view.setOnClickListener { callback.onItemClicked(item) }
        }

        companion object {
            fun create(context: Context, matchParent: Boolean): GroupByVH {
                // Margins are half the padding on every side, so neighbouring cells sit one
                // padding apart. With padding 8px, each cell has a 4px margin and there are 8px
                // between cells.
                val padding = ResCache.cachedPixels(R.dimen.half_default_app_padding, context)
                val iconView = ImageView(context)
                val nameView = TextView(context).apply {
                    setTextAppearance(context, R.style.text_very_small_label)
                    setTextColor(context.resources.getColorStateList(R.color.enum_text_color))
                    gravity = Gravity.CENTER
                    // Long names wrap onto a second line instead of widening the cell beyond its
                    // content.
                    maxLines = 2
                }
                val view = LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER
                    setBackgroundResource(R.drawable.enum_item_background)
                    setPadding(padding, padding, padding, padding)
                    layoutParams = RecyclerView.LayoutParams(
                            if (matchParent) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(padding / 2, padding / 2, padding / 2, padding / 2)
                    }
                    addView(iconView, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                    addView(nameView, LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
                return GroupByVH(view, iconView, nameView)
            }
        }
    }

    class NestedVH(
            val recycler: RecyclerView,
            private val adapter: GroupByRecyclerAdapter
    ) : RecyclerView.ViewHolder(recycler) {

        /**
         * The row keeps its child adapter when recycled, so binding diffs the previous sub-items
         * against the new ones.
         */
        fun bind(item: NestedGroupingRecyclerItem) {
            adapter.updateContentInAdapter(item.nestedItems)
        }

        companion object {
            fun create(context: Context, callback: AdapterCallback): NestedVH {
                // The child adapter starts empty and gets its items on the first bind. Its
                // childrenMatchParent stays false, so sub-items wrap their content.
                val adapter = GroupByRecyclerAdapter(emptyList(), callback)
                val recycler = RecyclerView(context).apply {
                    layoutParams = RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The sub-items scroll sideways in a single line, not in the outer grid.
                    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    this.adapter = adapter
                }
                return NestedVH(recycler, adapter)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_CELL = 0
        /**
         * GroupingRecyclerHelper gives this view type the whole grid row.
         */
        const val VIEW_TYPE_NESTED = 1
        /**
         * Opacity applied to a top-level cell that is in the open group.
         */
        private const val EXPANDED_MENU_ALPHA = 0.6f
    }
}
