/*
 * Wraps a RetryIndicatorTile as a RecyclerView row. create builds a new tile from the parent's
 * context, and bind sets its message and sends taps on the whole tile to the callback.
 */
package com.dorvivia.overview.activities.report.list.ui.retryIndicator

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dorvivia.overview.R

class RetryIndicatorViewHolder(private val indicatorView: RetryIndicatorTile) : RecyclerView.ViewHolder(indicatorView) {

    companion object {
        fun create(parent: ViewGroup): RetryIndicatorViewHolder {
            val context = parent.context
            return RetryIndicatorViewHolder(RetryIndicatorTile(context))
        }
    }

    interface RetryCallback {
        fun onRetryClick()
    }

    /**
     * A null message id falls back to error_loading_failed. With a null callback the tile still
     * gets a click listener, but a tap does nothing. Each bind replaces the previous listener.
     */
    fun bind(callback: RetryCallback?, errorMessageResId:Int?) {
        indicatorView.setErrorText(errorMessageResId ?: R.string.error_loading_failed)
        indicatorView.setOnClickListener {callback?.onRetryClick()}
    }
}
