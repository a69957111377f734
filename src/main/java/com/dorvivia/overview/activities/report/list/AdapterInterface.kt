/*
 * Contract for an adapter that takes a replacement list of items; since T is contravariant, an
 * adapter for a supertype accepts lists of its subtypes.
 */
package com.dorvivia.overview.activities.report.list

interface AdapterInterface<in T> {
    fun setItems(items: List<T>)
}
