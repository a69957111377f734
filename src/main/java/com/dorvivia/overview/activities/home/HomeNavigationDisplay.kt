/*
 * Keeps a bottom navigation bar and a ViewPager in step, treating the menu's item order as the
 * page order. PageDefinition turns a position into a page type through the menu item id at that
 * position. After observeViewPager, each page selection checks the matching menu item.
 */
package com.dorvivia.overview.activities.home

import android.support.annotation.IdRes
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.view.MenuItem

import com.dorvivia.overview.activities.navigation.NavigationDisplay

class HomeNavigationDisplay(bottomNav: BottomNavigationView) : NavigationDisplay(bottomNav) {
    private fun menuIdForIndex(index: Int): Int = bottomNav.menu.getItem(index).itemId

    /**
     * Linear scan over the menu; returns null when no item has this id.
     */
    fun itemIndexForMenuId(@IdRes id: Int): Int? {
        val menu = bottomNav.menu
        (0 until menu.size()).forEach { i ->
            val item = menu.getItem(i)
            if (item.itemId == id) return i
        }
        return null
    }

    fun itemsCount(): Int = bottomNav.menu.size()

    fun pageDefForIndex(index: Int): PageDefinition =
            PageDefinition.fromMenuItemId(menuIdForIndex(index))

    fun observeViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    inner class PageChangeListener: ViewPager.OnPageChangeListener {
        private var prevMenuItem: MenuItem? = null

        override fun onPageSelected(position: Int) {
            // Clears only the item this listener checked last; on the first selection nothing is
            // cleared.
            prevMenuItem?.isChecked = false

            bottomNav.menu.getItem(position).apply {
                isChecked = true
                prevMenuItem = this
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }
}
