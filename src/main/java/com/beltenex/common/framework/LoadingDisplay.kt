/*
 * A contract for switching a screen between loading, empty and content; showEmpty does nothing by
 * default.
 */
package com.beltenex.common.framework

interface LoadingDisplay {
    fun showLoading()
    fun showEmpty() {}
    fun showContent()
}
