/*
 * Switches a container between content, empty, loading and outdated displays, with replaceable
 * empty and outdated layouts.
 */
package com.beltenex.common.views.loadingLayout

import android.support.annotation.LayoutRes

interface LoadingLayoutInterface {
    fun setCustomEmptyView(@LayoutRes customViewResId: Int)
    fun setCustomOutdatedView(@LayoutRes customViewResId: Int)
    fun showContent()
    fun showEmpty()
    fun showLoading()
    fun showOutdated()
}
