package com.dorvivia.overview.activities.navigation

import com.dorvivia.overview.activities.home.PageDefinition

/**
 * Told which page the user tapped in the bottom navigation. Home switches its pager; every other
 * screen leaves for the home screen on that page.
 */
interface BottomNavigationCallback {

    fun onNavigationItemSelected(page: PageDefinition)
}
