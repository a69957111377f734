/*
 * Holds one page of items with its offset, optional limit and total count.
 */
package com.dorvivia.overview.notifications.model

data class PagedResponse<out T>(
    val items: List<T>,
    val offset: Int,
    val limit: Int?,
    val total: Int
)
