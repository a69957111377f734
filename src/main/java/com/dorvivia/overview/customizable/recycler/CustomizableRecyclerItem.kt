/*
 * Base type for every adapter row; each row exposes the view type that the adapter routes on.
 */
package com.dorvivia.overview.customizable.recycler

abstract class CustomizableRecyclerItem {
    abstract val viewType: Int
}
