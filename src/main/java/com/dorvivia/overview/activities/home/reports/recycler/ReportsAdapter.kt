/*
 * Shows a mixed list of report entries in a RecyclerView: bookmarks, recent reports, labels, a
 * new-report entry and the NoBookmarks/NoRecentReports placeholders. getItemViewType maps each
 * entry's concrete type to a ViewType and returns its ordinal, and onCreateViewHolder turns that
 * ordinal back into the enum to pick a holder factory. onBindViewHolder first gives the row a
 * section background from the entry's first/last flags, then binds the entry together with the
 * shared Callback. updateItems swaps in the new list and lets DiffUtil send fine-grained change
 * notifications instead of redrawing the whole list.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.dorvivia.overview.R
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.reports.CustomVariableResource

class ReportsAdapter(
        items: List<ReportEntity>,
        private val callback: Callback)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One instance is handed to every holder that binds with a callback; the two placeholder
     * holders bind with no arguments and never receive it.
     */
    interface Callback {
        val variables: List<CustomVariableResource>
        fun onCreateNewReport(grouping: GroupBy)
        fun onRemove(item: RecentReportEntity)
        fun onRecentReportClick(item: RecentReportEntity)
        fun onBookmarkClick(item: BookmarkEntity)
        fun onLabelClick(item: LabelEntity)
    }

    //region VIEW ITEM TYPE AND HOLDER
    /**
     * Generic view holder with generic background shape set
     */
    abstract class ShapeViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        /**
         * Subclasses can override this, for example to call darkBackgroundShape; by default it
         * uses the outlined drawable set.
         */
        open fun applyBackgroundShape(item: ReportEntity) = defaultBakgroundShape(item, view)

        companion object {
            fun defaultBakgroundShape(item: ReportEntity, view: View) {
                // Picks one of four drawables from the entry's place in its section; for a section
                // of three entries the rows get first, middle and last, and a lone entry gets
                // single.
                val drawable = when {
                    item.isFirstItem && item.isLastItem -> R.drawable.section_single_item_with_outline
                    item.isFirstItem && !item.isLastItem -> R.drawable.section_first_item_with_outline
                    !item.isFirstItem && item.isLastItem -> R.drawable.section_last_item_with_outline
                    else -> R.drawable.section_middle_item_with_outline
                }
                view.setBackgroundResource(drawable)
            }

            fun darkBackgroundShape(item: ReportEntity, view: View) {
                val drawable = when {
                    item.isFirstItem && item.isLastItem -> R.drawable.section_single_item_with_outline_dark
                    item.isFirstItem && !item.isLastItem -> R.drawable.section_first_item_with_outline_dark
                    !item.isFirstItem && item.isLastItem -> R.drawable.section_last_item_with_outline_dark
                    else -> R.drawable.section_middle_item_with_outline_dark
                }
                view.setBackgroundResource(drawable)
            }
        }
    }

    enum class ViewType {
        BOOKMARK, NO_BOOKMARKS, NO_RECENTS, RECENT_REPORT, LABEL, NEW_REPORT;
        companion object {
            /**
             * This reverses the ordinal that getItemViewType returns. An ordinal outside the
             * enum's range throws ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int) = values()[ordinal]
        }
    }
    //endregion


    //region ADAPTER LOGIC
    var items: List<ReportEntity> = items

    override fun getItemCount() = items.size

    /**
     * The when has no else branch, so it compiles only while these six cases cover every
     * ReportEntity type; a new type needs a case here, in onCreateViewHolder and in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int) = when(items[position]) {
        is BookmarkEntity -> ViewType.BOOKMARK
        is RecentReportEntity -> ViewType.RECENT_REPORT
        is LabelEntity -> ViewType.LABEL
        is NewReport -> ViewType.NEW_REPORT
        is NoBookmarksEntity -> ViewType.NO_BOOKMARKS
        is NoRecentReportsEntity -> ViewType.NO_RECENTS
    }.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (ViewType.fromOrdinal(viewType)) {
            ViewType.BOOKMARK -> BookmarkVH.create(parent.context)
            ViewType.RECENT_REPORT -> RecentReportVH.create(parent.context)
            ViewType.LABEL -> LabelVH.create(parent.context)
            ViewType.NEW_REPORT -> CreateReportVH.create(parent.context)
            ViewType.NO_BOOKMARKS -> NoBookmarksVH.create(parent.context)
            ViewType.NO_RECENTS -> NoRecentsVH.create(parent.context)
        }

    /**
     * The hard cast needs every holder made by onCreateViewHolder to extend ShapeViewHolder; any
     * other holder throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // apply backgound shape first
        (holder as ShapeViewHolder).applyBackgroundShape(items[position])

        // next bind view holder with model
        when (ViewType.fromOrdinal(getItemViewType(position))) {
            // The holder cast is a safe cast, so a holder of another type skips binding, while the
            // entry cast is a hard cast and throws if the entry does not match its view type.
            ViewType.BOOKMARK ->
                (holder as? BookmarkVH)?.bind(items[position] as BookmarkEntity, callback)

            ViewType.RECENT_REPORT ->
                (holder as? RecentReportVH)?.bind(items[position] as RecentReportEntity, callback)

            ViewType.LABEL ->
                (holder as? LabelVH)?.bind(items[position] as LabelEntity, callback)

            ViewType.NEW_REPORT ->
                (holder as? CreateReportVH)?.bind(items[position] as NewReport, callback)

            ViewType.NO_BOOKMARKS -> (holder as? NoBookmarksVH)?.bind()
            ViewType.NO_RECENTS -> (holder as? NoRecentsVH)?.bind()
        }
    }

    /**
     * The old list is captured before the swap so DiffUtil can compare old with new, and the swap
     * happens before dispatchUpdatesTo because RecyclerView reads getItemCount and rebinds rows
     * from the new list while it handles those notifications.
     */
    fun updateItems(items: List<ReportEntity>) {
        val oldItems = this.items
        this.items = items

        val result = DiffUtil.calculateDiff(ReportDiffUtil(oldItems, items))
        result.dispatchUpdatesTo(this)
    }
    //endregion

}
