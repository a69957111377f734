/*
 * Holds tag strings; the list is nullable, so null differs from empty.
 */
package com.dorvivia.overview.model.campaigns

data class TagCollectionResource(
    val tags: List<String>?
)
