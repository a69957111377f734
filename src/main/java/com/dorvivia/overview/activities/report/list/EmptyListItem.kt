/*
 * Placeholder row for an empty list, with a constant id.
 */
package com.dorvivia.overview.activities.report.list

class EmptyListItem : ListItem() {
    override val universalId: String = "EmptyListItem"
    override val viewType: ViewType = ViewType.EMPTY
}
