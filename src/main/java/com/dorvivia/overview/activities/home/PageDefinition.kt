/*
 * Ties each home page to its bottom-navigation menu item id.
 */
package com.dorvivia.overview.activities.home

import com.dorvivia.overview.R

enum class PageDefinition(val menuItemId: Int) {
    DASHBOARD(R.id.menu_dashboard),
    REPORTS(R.id.menu_report),
    INBOX(R.id.menu_inbox);

    companion object {
        fun fromOrdinal(ordinal: Int) = values()[ordinal]
        /**
         * Throws NoSuchElementException when no page has this id.
         */
        fun fromMenuItemId(menuItemId: Int) = values().first { it.menuItemId == menuItemId }
    }
}
