/*
 * Lists a profile's memberships in a RecyclerView, one row per membership showing its name, and
 * passes the tapped membership's client to onClientClicked. Each bound row stores its adapter
 * position in its view tag, and one shared click handler reads that tag back to find the
 * membership.
 */
package com.dorvivia.overview.activities.login.dialog

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvivia.overview.R
import com.dorvivia.overview.model.profile.Client
import com.dorvivia.overview.model.profile.Profile

class MultiAccountAdapter(val profile: Profile, val onClientClicked: (Client) -> Unit) : RecyclerView.Adapter<MultiAccountViewHolder>() {

    /**
     * The position comes from the row's tag, so tag 2 resolves to memberships[2].
     */
    private val onItemClicked: (View) -> Unit = { view ->
        val client = getMembership(view.tag as Int).client
        onClientClicked(client)
    }

    private fun getMembership(position: Int) = profile.memberships[position]
    override fun getItemCount() = profile.memberships.size

    override fun onBindViewHolder(holder: MultiAccountViewHolder, position: Int) {
        holder.text = getMembership(position).name
        // The tag is set on every bind, so a recycled row always reports the position it was last
        // bound to.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener { onItemClicked(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_multi_account_list_item, parent, false)
                    .let { MultiAccountViewHolder(it) }

}
