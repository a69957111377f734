/*
 * Builds the home toolbar and the page pager, and keeps them in step with the bottom navigation.
 * navigationDisplay turns pager indexes into PageDefinition values and menu ids into indexes, and
 * it supplies the page count. Toolbar icon clicks go out through two lambdas with a touch point in
 * toolbar pixels. Each page selection reports a screen, retitles the action bar and collapses or
 * hides the range bar.
 */
package com.dorvivia.overview.activities.home

import android.animation.Animator
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.View

import com.airbnb.lottie.LottieAnimationView

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.PageDefinition.DASHBOARD
import com.dorvivia.overview.activities.home.PageDefinition.INBOX
import com.dorvivia.overview.activities.home.PageDefinition.REPORTS
import com.dorvivia.overview.activities.home.dashboard.CustomizableDashboardFragment
import com.dorvivia.overview.activities.home.inbox.InboxAppFragment
import com.dorvivia.overview.activities.home.reports.ReportsFragment
import com.dorvivia.overview.activities.navigation.BottomNavigationCallback
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.helpers.disappearWithFadeOut
import com.dorvivia.overview.views.rangeToolbar.RangeBar

import kotlinx.android.synthetic.main.activity_home.*

class HomeDisplay(
        val activity: HomeActivity,
        val navigationDisplay: HomeNavigationDisplay
) : ApplicationInjected, BottomNavigationCallback {

    private val stats by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    // Setting a page looks up the pager index for its menu id, moves the pager there and copies
    // that bottom navigation item's title into the action bar. If no index is found, nothing
    // changes.
    var page: PageDefinition
        get() = activity.viewpager.let {
            navigationDisplay.pageDefForIndex(it.currentItem)
        }
        set(value) {
            navigationDisplay.itemIndexForMenuId(value.menuItemId)?.let { index ->
                activity.viewpager.currentItem = index

                val menuItem = activity.bottom_navigation.menu.getItem(index)
                activity.supportActionBar?.title = menuItem.title
            }
        }

    // The click listeners read these properties at click time, so reassigning them needs no new
    // init.
    var onNavigationIconClick: (Int, Int) -> Unit = { _, _ -> }
    var onSettingsClick: (Int, Int) -> Unit = { _, _ -> }

    fun init() {
        activity.toolbar.also { toolbar ->
            activity.setSupportActionBar(toolbar)
            toolbar.setNavigationOnClickListener {
                // The point is the centre of a toolbar-high square at the left edge; a 168 px
                // toolbar gives (84, 84).
                onNavigationIconClick.invoke(toolbar.height / 2, toolbar.height / 2)
                stats.reportEvent("nav_c_vlmIcon")
            }

            toolbar.setNavigationIcon(R.drawable.ic_logo)

            toolbar.setOnMenuItemClickListener { item ->
                when (item.getItemId()) {
                    R.id.menu_settings -> {
                        // This mirrors the navigation point at the right edge: width 1080 and
                        // height 168 give (996, 84). Other menu items return false and stay
                        // unconsumed.
                        onSettingsClick.invoke(toolbar.width - toolbar.height / 2, toolbar.height / 2)
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                        return@setOnMenuItemClickListener false
                    }
                }
            }
        }

        // The adapter must exist before navigationDisplay observes the pager and before any page
        // is assigned.
        activity.viewpager.adapter = ViewPagerAdapter()
        activity.viewpager.addOnPageChangeListener(PageChangeListener())
        activity.viewpager.let {
            navigationDisplay.observeViewPager(it)
        }
    }

    fun createMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.menu_home, menu)
    }

    // The event name comes from the page, so REPORTS gives nav_c_reports. The title and range bar
    // then follow through onPageSelected.
    override fun onNavigationItemSelected(page: PageDefinition) {
        stats.reportEvent("nav_c_${page.name.toLowerCase()}")
        navigationDisplay.itemIndexForMenuId(page.menuItemId)?.let {
            activity.viewpager.currentItem = it
        }
    }

    private fun showHideRangeBar(position: Int) {
        // The position is mapped by ordinal. Dashboard and reports get a collapsed range bar, and
        // any other page gets a hidden one.
        val pageDefinition = PageDefinition.fromOrdinal(position)

        if (listOf(DASHBOARD, REPORTS).contains(pageDefinition)) {
            activity.rangeBarDisplay.rangeBarState = RangeBar.State.COLLAPSED
        } else {
            activity.rangeBarDisplay.rangeBarState = RangeBar.State.HIDDEN
        }
    }

    private fun setupLottie(lottieAnimation: LottieAnimationView) {
        lottieAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                lottieAnimation.disappearWithFadeOut { lottieAnimation.visibility = View.GONE }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }

    inner class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            val screen: StatsReporter.Screen

            // The when has no else, so a new PageDefinition value also needs a screen here and a
            // fragment in getItem.
            screen = when (navigationDisplay.pageDefForIndex(position)) {
                DASHBOARD -> StatsReporter.Screen.Dashboard
                REPORTS -> StatsReporter.Screen.Reports
                INBOX -> StatsReporter.Screen.Inbox
            }
            stats.setCurrentScreen(activity, screen)

            activity.supportActionBar?.let {
                val menuItem = navigationDisplay.bottomNav.menu.getItem(position)
                it.title = menuItem.title
            }

            showHideRangeBar(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // 1 is the dragging state
            when (state) {
                // Only drag starts count, so pager moves made from code do not report a swipe.
                1 -> stats.reportEvent("nav_swipe")
            }
        }
    }

    inner class ViewPagerAdapter : FragmentPagerAdapter(activity.supportFragmentManager) {
        /**
         * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
         * that position.
         */
        override fun getItem(position: Int): Fragment = when (navigationDisplay.pageDefForIndex(position)) {
            DASHBOARD -> CustomizableDashboardFragment()
            REPORTS -> ReportsFragment()
            INBOX -> InboxAppFragment()
        }

        override fun getCount(): Int = navigationDisplay.itemsCount()
    }
}
