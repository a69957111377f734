/*
 * Turns report columns into what the UI shows: a display name, a chart color, the column's value
 * read from a report row, and that value's formatted text. printColumn picks one of the public
 * printer lambdas for the column and applies it to a string value. The printers share three
 * NumberFormat instances held by this object. Chart colors come from resource arrays read through
 * ResCache, with the array chosen by how many columns are passed in.
 */
package com.dorvivia.overview.sharedUi.modelExtensions

import android.content.Context
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.CustomConversionsConfig
import com.dorvivia.overview.model.reports.ReportValue
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import java.text.NumberFormat
import java.util.Locale

object ColumnPrinter {

    /**
     * All formatters are fixed to Locale.US, so output does not follow the device locale: dollar
     * sign, comma grouping, dot decimals.
     */
    private val moneyFormatter: NumberFormat = NumberFormat.getCurrencyInstance(Locale.US)
    private val percentageFormatter: NumberFormat = NumberFormat.getPercentInstance(Locale.US)
    private val bigNumberFormatter: NumberFormat = NumberFormat.getIntegerInstance(Locale.US)

    /**
     * Returns its input unchanged; getPrinterForColumn uses it for every column it does not list.
     */
    val defaultPrinter: (String) -> String = { it }

    /**
     * Parses the string as a Double, so a non-numeric value throws NumberFormatException; "1234.5"
     * becomes "$1,234.50".
     */
    val moneyPrinter: (String) -> String = {
        moneyFormatter.format(it.toDouble())
    }

    /**
     * Expects a percent number, not a fraction: "25" is divided by 100 to 0.25, which formats as
     * "25%".
     */
    val percentagePrinter: (String) -> String = {
        percentageFormatter.format(it.toDouble() / 100)
    }

    /**
     * The integer formatter drops the fraction by rounding and adds grouping: "1234.6" becomes
     * "1,235".
     */
    val bigNumberPrinter: (String) -> String = {
        bigNumberFormatter.format(it.toDouble())
    }

    /**
     * Only count and money columns get number formatting; any other column's string is shown as
     * given.
     */
    private fun getPrinterForColumn(column: Column): (String) -> String = when (column) {
        Column.visits, Column.clicks, Column.conversions -> {
            bigNumberPrinter
        }
        Column.revenue, Column.cost, Column.profit -> {
            moneyPrinter
        }
        else -> defaultPrinter
    }

    /**
     * Uses the smallest palette of 6, 12, 18 or 24 colors that fits the count, so 8 columns read
     * the 12-color set and keep its first 8. Past 24 columns the 24-color set is used, and columns
     * beyond the end of that array get no entry.
     */
    fun getColumnColorConfig(context: Context, columns: List<Column>): Map<Column, Int> {
        val colors =
            when (columns.size) {
                in 0..6 -> ResCache.cachedArray(R.array.chart_colors_set_of_6, context)
                in 7..12 -> ResCache.cachedArray(R.array.chart_colors_set_of_12, context)
                in 13..18 -> ResCache.cachedArray(R.array.chart_colors_set_of_18, context)
                else -> ResCache.cachedArray(R.array.chart_colors_set_of_24, context)
            }.take(columns.size)
        // Colors are paired with columns by list position; if a column appears twice, toMap keeps
        // the later color.
        return colors.mapIndexed { i, color -> columns[i] to color }.toMap()
    }

    /**
     * Returns null for a custom column when the config list is null or no config has the column's
     * index.
     */
    fun getColumnName(column: Column, customConversionsConfigs: List<CustomConversionsConfig>?, context: Context): String? = when {
        column.customRevenueIndex != null -> {
            // A custom revenue name is the config name followed by the column's own name, e.g.
            // "Leads " plus the name from getName.
            customConversionsConfigs?.firstOrNull { it.index == column.customRevenueIndex }?.name?.let { "$it ${column.getName(context)}" }
        }
        column.customConversionIndex != null -> {
            // A custom conversion uses the config name alone.
            customConversionsConfigs?.firstOrNull { it.index == column.customConversionIndex }?.name
        }
        else -> {
            column.getName(context)
        }
    }

    /**
     * Plain metrics come from fields on row, budget and ecp/rpm columns from row.biddableCampaign,
     * and custom conversion and revenue columns 1 to 10 from row.customConversions by index. Any
     * other column gives null.
     */
    fun getColumnValueFromReport(column: Column, row: ReportRow): ReportValue<*>? = when (column) {
        Column.visits -> row.visits
        Column.clicks -> row.clicks
        Column.conversions -> row.conversions
        Column.revenue -> row.revenue
        Column.cost -> row.cost
        Column.profit -> row.profit
        Column.roi -> row.roi
        Column.cpv -> row.cpv
        Column.ctr -> row.ctr
        Column.cv -> row.cv
        Column.cr -> row.cr
        Column.epv -> row.epv
        Column.epc -> row.epc
        Column.ap -> row.ap
        Column.ictr -> row.ictr
        Column.cpa -> row.cpa
        Column.cpc -> row.cpc
        Column.cpm -> row.cpm
        Column.advertiserCost -> row.advertiserCost
        Column.bids -> row.bids
        Column.impressions -> row.impressions
        Column.internalBids -> row.internalBids
        Column.winRate -> row.winRate
        Column.errors -> row.errors
        Column.dailyBudget -> row.biddableCampaign.dailyBudget
        Column.totalBudget -> row.biddableCampaign.totalBudget
        Column.ecpa -> row.biddableCampaign.ecpa
        Column.ecpc -> row.biddableCampaign.ecpc
        Column.ecpm -> row.biddableCampaign.ecpm
        Column.rpm -> row.biddableCampaign.rpm
        Column.customConversions1 -> row.customConversions.getConversion(1)
        Column.customConversions2 -> row.customConversions.getConversion(2)
        Column.customConversions3 -> row.customConversions.getConversion(3)
        Column.customConversions4 -> row.customConversions.getConversion(4)
        Column.customConversions5 -> row.customConversions.getConversion(5)
        Column.customConversions6 -> row.customConversions.getConversion(6)
        Column.customConversions7 -> row.customConversions.getConversion(7)
        Column.customConversions8 -> row.customConversions.getConversion(8)
        Column.customConversions9 -> row.customConversions.getConversion(9)
        Column.customConversions10 -> row.customConversions.getConversion(10)
        Column.customRevenue1 -> row.customConversions.getRevenue(1)
        Column.customRevenue2 -> row.customConversions.getRevenue(2)
        Column.customRevenue3 -> row.customConversions.getRevenue(3)
        Column.customRevenue4 -> row.customConversions.getRevenue(4)
        Column.customRevenue5 -> row.customConversions.getRevenue(5)
        Column.customRevenue6 -> row.customConversions.getRevenue(6)
        Column.customRevenue7 -> row.customConversions.getRevenue(7)
        Column.customRevenue8 -> row.customConversions.getRevenue(8)
        Column.customRevenue9 -> row.customConversions.getRevenue(9)
        Column.customRevenue10 -> row.customConversions.getRevenue(10)
        else -> null
    }

    /**
     * The column decides the formatter, so for count and money columns value must parse as a
     * number.
     */
    fun printColumn(column: Column, value: String) = getPrinterForColumn(column).invoke(value)

}
