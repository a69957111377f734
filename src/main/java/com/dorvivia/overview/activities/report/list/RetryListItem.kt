/*
 * Placeholder row offering a retry, with a constant id.
 */
package com.dorvivia.overview.activities.report.list

class RetryListItem : ListItem() {
    override val universalId: String = "RetryListItem"
    override val viewType: ViewType = ViewType.RETRY_VIEW
}
