/*
 * Tells DiffUtil how to match and compare the old and news lists of report rows. areItemsTheSame
 * decides identity per row type: recent reports by id, bookmarks by name, labels by config,
 * placeholder rows by type alone; areContentsTheSame then decides whether a matched row must be
 * rebound. Pairs of differing or unlisted types fall back to equals.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.support.v7.util.DiffUtil

class ReportDiffUtil(val old: List<ReportEntity>,
                     val news: List<ReportEntity>
) : DiffUtil.Callback() {

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldEntity = old[oldItemPosition]
        val newEntity = news[newItemPosition]

        // A recent report is redrawn only when its criteria change and a label only when its
        // expanded state changes; bookmarks reach equals below.
        if (oldEntity is RecentReportEntity && newEntity is RecentReportEntity) {
            return oldEntity.criteria == newEntity.criteria
        }

        if (oldEntity is LabelEntity && newEntity is LabelEntity) {
            return oldEntity.expanded == newEntity.expanded
        }


        if (oldEntity is NoBookmarksEntity && newEntity is NoBookmarksEntity) {
            return true
        }

        if (oldEntity is NoRecentReportsEntity && newEntity is NoRecentReportsEntity) {
            return true
        }

        if (oldEntity is NewReport && newEntity is NewReport) {
            return true
        }

        return oldEntity == newEntity

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        val oldEntity = old[oldItemPosition]
        val newEntity = news[newItemPosition]

        if (oldEntity is RecentReportEntity && newEntity is RecentReportEntity) {

            return oldEntity.id == newEntity.id
        }

        if (oldEntity is BookmarkEntity && newEntity is BookmarkEntity) {

            return oldEntity.name == newEntity.name
        }

        if (oldEntity is LabelEntity && newEntity is LabelEntity) {

            return oldEntity.config == newEntity.config
        }

        // Placeholder rows of the same type count as one item, so DiffUtil matches them instead of
        // removing and inserting.
        if (oldEntity is NoBookmarksEntity && newEntity is NoBookmarksEntity) {
            return true
        }

        if (oldEntity is NoRecentReportsEntity && newEntity is NoRecentReportsEntity) {
            return true
        }

        if (oldEntity is NewReport && newEntity is NewReport) {
            return true
        }

        return oldEntity == newEntity

    }

    override fun getOldListSize(): Int {
        return old.size
    }

    override fun getNewListSize(): Int {
        return news.size
    }

}
