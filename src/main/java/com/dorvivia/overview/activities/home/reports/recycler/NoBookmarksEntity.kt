/*
 * Marks the empty-bookmarks placeholder row, placed last in its section by default.
 */
package com.dorvivia.overview.activities.home.reports.recycler

class NoBookmarksEntity(override val isFirstItem: Boolean = false,
                        override val isLastItem: Boolean = true) : ReportEntity()
