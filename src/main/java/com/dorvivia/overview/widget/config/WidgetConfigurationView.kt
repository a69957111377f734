/*
 * A FrameLayout that inflates view_widget_configuration into itself when constructed, so the
 * configuration controls exist as its children.
 */
package com.dorvivia.overview.widget.config

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.dorvivia.overview.R

class WidgetConfigurationView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(ctx, attrs, defStyle) {
    init {
        LayoutInflater.from(ctx).inflate(R.layout.view_widget_configuration, this, true)
    }
}
