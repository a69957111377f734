/*
 * Root of the report list's row models: each row gives an id for matching across updates and a
 * view type for choosing its layout.
 */
package com.dorvivia.overview.activities.report.list

sealed class ListItem {

    /**
     * Compared by ListItemDiffUtilCallback.areItemsTheSame to decide whether two rows are the same
     * item.
     */
    abstract val universalId: String

    abstract val viewType: ViewType

    enum class ViewType {
        TOTALS_ENTITY,
        REPORT_ENTITY,
        LOADER_INDICATOR_VIEW,
        DSP_ADJUSTMENT_VIEW,
        RETRY_VIEW,
        FILTER,
        MULTIGROUPING_INDICATOR,
        EMPTY;

        companion object {
            /**
             * Maps an int back to a constant by declaration order, so reordering the constants
             * changes the mapping; an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
             */
            fun fromOrdinal(ordinal: Int) = values()[ordinal]
        }
    }
}
