/*
 * Shows a survey's title string in the row's title TextView.
 */
package com.dorvivia.overview.activities.survey

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dorvivia.overview.R

class SurveyTitleHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(title: String) {
        itemView.findViewById<TextView>(R.id.title).text = title
    }
}
