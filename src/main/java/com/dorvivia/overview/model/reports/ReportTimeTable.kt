package com.dorvivia.overview.model.reports

import com.dorvivia.overview.model.campaigns.ReportRow
import org.threeten.bp.J

data class ReportTimeTable (
    private val data: ArrayList<Pair<J, ReportRow>> = arrayListOf()
) {
    fun getAll(): List<Pair<J, ReportRow>> = data

    fun getDates() = data.map { it.first }

    fun getRow(date: J): ReportRow? {
        return data.firstOrNull { it.first == date }?.second
    }

    /**
     * put never replaces: a repeated date adds a second pair, and getRow returns only the first.
     */
    fun put(date: J, row: ReportRow) {
        data.add(Pair(date, row))
    }
}
