/*
 * Keeps report rows paired with timestamps in insertion order; all and dates read the same backing
 * list.
 */
package com.dorvivia.overview.model.reports

import com.dorvivia.overview.model.campaigns.ReportRow
import org.threeten.bp.ZonedDateTime

data class ReportTimeTable (
    private val data: ArrayList<Pair<ZonedDateTime, ReportRow>> = arrayListOf()
) {
    val all: List<Pair<ZonedDateTime, ReportRow>> get() = data

    val dates get() = data.map { it.first }

    fun getRow(date: ZonedDateTime): ReportRow? {
        return data.firstOrNull { it.first == date }?.second
    }

    fun put(date: ZonedDateTime, row: ReportRow) {
        // Appends without replacing, so a repeated date makes getRow return the earliest row.
        data.add(Pair(date, row))
    }
}
