/*
 * Builds a suggested widget name from a Criteria. It prefers the filters, then the text filter,
 * then the tags, and returns null when all three are empty.
 */
package com.dorvivia.overview.customizable.customization

import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.criteria.GroupBy

fun Criteria.constructWidgetNameSuggestion(): String? = if (filters.list.size == 1) {
    filters.list.first().rowName

} else if (filters.list.size > 1) {
    // Integer division shares the limit equally: a limit of 30 over three filters gives 10
    // characters each, and the " - " separators come on top of that.
    val chars = NamePresenter.MAX_LENGTH / filters.list.size
    val campaign = filters.list.find { it.filter == GroupBy.campaign }
    listOf(
        campaign?.rowName?.ellipsizeEnd(chars) ?: "",
        filters.list.filter { it.filter != GroupBy.campaign }.mapNotNull { it.rowName?.ellipsizeEnd(chars) }.joinToString(" - ")
    ).filter { it.isNotEmpty() }.joinToString(" - ")


} else if (filter.isNotEmpty()) "Search by \"$filter\""
else if (tags.isNotEmpty()) "With tag(s): " + tags.joinToString(", ")
else null

/**
 * Because length is never negative, this cuts only when length exceeds chars, so "abcdef" with 4
 * becomes "abcd…".
 */
fun String.ellipsizeEnd(chars: Int) = if (length !in 0..chars) take(
    chars
) + "…" else this
