/*
 * Placeholder row shown while loading, with a constant id.
 */
package com.dorvivia.overview.activities.report.list

class LoaderIndicatorListItem : ListItem() {
    override val universalId: String = "LoaderIndicatorListItem"
    override val viewType: ViewType = ViewType.LOADER_INDICATOR_VIEW
}
