/*
 * Callbacks for a view holder as a drag selects it and later clears it.
 */
package com.dorvivia.overview.customizable.recycler

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
