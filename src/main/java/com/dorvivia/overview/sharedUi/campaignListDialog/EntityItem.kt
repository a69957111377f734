/*
 * Pairs an id with the display name that the selection list shows and filters.
 */
package com.dorvivia.overview.sharedUi.campaignListDialog

data class EntityItem(val id: String, val name: String)
