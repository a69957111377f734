/*
 * Compares two ReportColumnData lists for DiffUtil: two rows are the same item only when they hold
 * the same Column instance by reference, and their contents match only when the whole data objects
 * are equal.
 */
package com.dorvivia.overview.sharedUi.reportColumns

import android.support.v7.util.DiffUtil

class ReportColumnDataDiffUtilCallback(val old: List<ReportColumnData>, val news: List<ReportColumnData>) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition] == news[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition].column === news[newItemPosition].column

    override fun getNewListSize() = news.size

    override fun getOldListSize() = old.size
}
