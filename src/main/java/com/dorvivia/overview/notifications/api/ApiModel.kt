/*
 * Converts a page of API inbox items into domain items, copying limit, offset and total from the
 * input page.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.InboxItem
import com.dorvivia.overview.notifications.model.PagedResponse

import timber.log.Timber

// Items that fail to convert are logged and skipped.
fun PagedResponse<ApiInboxItem>.toModel(): PagedResponse<InboxItem> =
    PagedResponse(
        items = items.mapNotNull {
            // Because total is copied unchanged, it can exceed the returned items when some are
            // dropped.
            try {
                it.toModel()
            } catch (e: Exception) {
                Timber.e(e)
                // Returning null makes mapNotNull leave this item out while the rest convert.
                null
            }
        },
        limit = limit,
        offset = offset,
        total = total
    )
