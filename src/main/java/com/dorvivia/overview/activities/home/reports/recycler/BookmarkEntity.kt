/*
 * Row model for a saved bookmark in the reports list.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.profile.Bookmark

data class BookmarkEntity(
    val name: String,
    val criteria: Criteria,
    val edited: Boolean = false,
    val originalUrl: String,
    override val isFirstItem: Boolean = false,
    override val isLastItem: Boolean = false,
) : ReportEntity() {

    companion object {
        /**
         * Copies name, criteria, edited flag and original URL, and leaves isFirstItem and
         * isLastItem at false.
         */
        fun fromBookmark(bookmark: Bookmark) =
            BookmarkEntity(
                bookmark.name,
                bookmark.criteria,
                bookmark.edited,
                bookmark.originalUrl
            )
    }
}
