/*
 * Sealed root, so the adapter's when over item kinds stays exhaustive.
 */
package com.dorvivia.overview.notifications.custom.form.recycler

sealed class ConditionRecyclerItem
