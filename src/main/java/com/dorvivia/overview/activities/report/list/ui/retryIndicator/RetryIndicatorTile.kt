/*
 * Inflates the retry layout directly into this frame. setErrorText looks up errorText by id on
 * every call, so that layout must contain a TextView with this id.
 */
package com.dorvivia.overview.activities.report.list.ui.retryIndicator

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvivia.overview.R

class RetryIndicatorTile @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_retry_indicator, this)
    }

    /**
     * error is a string resource id that goes to TextView.setText(int).
     */
    fun setErrorText(error: Int) {
        findViewById<TextView>(R.id.errorText).setText(error)
    }
}
