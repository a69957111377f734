/*
 * Holds one dialog row whose root view must be a TextView; text reads and writes that view's text
 * directly.
 */
package com.dorvivia.overview.activities.login.dialog

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

class MultiAccountViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    var text: String
        get() = (itemView as TextView).text.toString()
        set(value) {
            (itemView as TextView).text = value
        }
}
