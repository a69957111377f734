/*
 * Frame layout that inflates the list loader layout into itself and exposes that layout's fade-in
 * animation through LoaderTileContract.
 */
package com.dorvivia.overview.activities.report.list.ui.loaderIndicator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.beltenex.common.views.widgets.LoaderAnimationView
import com.dorvivia.overview.R

class LoaderIndicatorTile @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), LoaderTileContract {

    init {
        // Inflating with this as root attaches the layout, which lets fadeIn find the animation
        // view.
        LayoutInflater.from(context).inflate(R.layout.partial_list_loader, this)
    }

    /**
     * Looks the animation view up on every call rather than caching it.
     */
    override fun fadeIn() = findViewById<LoaderAnimationView>(R.id.loaderAnimationView).fadeIn()
}
