/*
 * Turns a list of entries into plain text rows and reports which entry was tapped. The view holder
 * wraps a self-styled text view that carries its own padding and margins. The dialog replaces
 * elements and reassigns onItemClick from outside.
 */
package com.dorvivia.overview.sharedUi.campaignListDialog

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dorvivia.overview.sharedUi.R

/**
 * Elements is a var, so a caller can swap the list; the caller must then notify the adapter.
 */
class EntityListAdapter(var elements: List<EntityItem>) : RecyclerView.Adapter<EntityListAdapter.ViewHolder>() {
    /**
     * Defaults to a no-op, so taps do nothing until a handler is assigned.
     */
    var onItemClick: (campaignItem: EntityItem) -> Unit = {}

    override fun getItemCount() = elements.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = elements[position].name
        // The listener is set again on every bind because holders are recycled for other
        // positions.
        holder.itemView.setOnClickListener {
            // When tapped, reads the entry at the bound position from the current elements list.
            onItemClick.invoke(elements[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(EntityAdapterItemView(parent.context))

    /**
     * The item view itself is the text view, so each row holds no other child views.
     */
    inner class ViewHolder(val textView: EntityAdapterItemView) : RecyclerView.ViewHolder(textView)

    /**
     * JvmOverloads generates the single-context constructor that onCreateViewHolder calls.
     */
    class EntityAdapterItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : AppCompatTextView(context, attrs, defStyleAttr) {
        init {
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val margin = resources.getDimensionPixelSize(R.dimen.search_in_campaign_margin)
            val horPadding = resources.getDimensionPixelSize(R.dimen.search_in_campaign_hor_padding)
            val verPadding = resources.getDimensionPixelSize(R.dimen.search_in_campaign_ver_padding)
            setPadding(horPadding, verPadding, horPadding, verPadding)
            // Margins are equal on all four sides, which spaces each row evenly from its
            // neighbours.
            params.setMargins(margin, margin, margin, margin)
            layoutParams = params

        }
    }
}
