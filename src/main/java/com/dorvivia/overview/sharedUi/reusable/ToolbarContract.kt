/*
 * Declares one operation for a toolbar owner: replacing the displayed title.
 */
package com.dorvivia.overview.sharedUi.reusable

interface ToolbarContract {
    fun updateTitle(title: String)
}
