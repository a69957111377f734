/*
 * Receives the progress of an action on a list item: when it starts, when it succeeds, and when it
 * fails with the thrown cause.
 */
package com.dorvivia.overview.activities.detail.actions

import com.dorvivia.overview.activities.report.list.ActionableListItem

interface ActionCallback {
    fun actionStarted(listItem: ActionableListItem)
    fun actionFinishedWithSuccess(listItem: ActionableListItem)
    fun actionFailure(listItem: ActionableListItem, throwable: Throwable)
}
