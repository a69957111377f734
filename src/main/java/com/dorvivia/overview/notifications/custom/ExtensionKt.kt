/*
 * Maps notification-rule values onto the app's reporting `Column` and `GroupBy` types, which
 * supply value types and display names. `transcript` builds a rule's text from three parts: the
 * relation text, the threshold formatted for the column's value type, and the column name. The
 * three formatters are created lazily once and then shared by every call in the process.
 */
package com.dorvivia.overview.notifications.custom

import android.content.Context
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.ValueType
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.Relation
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleColumn
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId
import java.text.NumberFormat
import java.util.Locale

/**
 * Money is always formatted in US locale currency style, whatever the device locale; the percent
 * and integer formatters use the default locale.
 */
private val currencyFormatter by lazy {
    NumberFormat.getCurrencyInstance(Locale.US)
}

private val percentFormatter by lazy {
    NumberFormat.getPercentInstance()
}

private val numericFormatter by lazy {
    NumberFormat.getIntegerInstance()
}

/**
 * A one-to-one mapping, and the `when` lists every rule column.
 */
val RuleColumn.appColumn: Column
    get() = when (this) {
        RuleColumn.VISITS -> Column.visits
        RuleColumn.CLICKS -> Column.clicks
        RuleColumn.CONVERSIONS -> Column.conversions
        RuleColumn.IMPRESSIONS -> Column.impressions
        RuleColumn.PROFIT -> Column.profit
        RuleColumn.ICTR -> Column.ictr
        RuleColumn.REVENUE -> Column.revenue
        RuleColumn.ROI -> Column.roi
        RuleColumn.CR -> Column.cr
        RuleColumn.CPV -> Column.cpv
        RuleColumn.CTR -> Column.ctr
        RuleColumn.ERRORS -> Column.errors
        RuleColumn.CV -> Column.cv
        RuleColumn.COST -> Column.cost
        RuleColumn.ECPA -> Column.ecpa
        RuleColumn.ECPC -> Column.ecpc
        RuleColumn.ECPM -> Column.ecpm
        RuleColumn.RPM -> Column.rpm
        RuleColumn.EPV -> Column.epv
        RuleColumn.EPC -> Column.epc
    }

val EntityType.appGrouping: GroupBy
    get() = when (this) {
        EntityType.CAMPAIGN -> GroupBy.campaign
        EntityType.OFFER -> GroupBy.offer
    }

// Percentage thresholds are stored as whole numbers, the formatter expects a fraction
private val Rule.formattedThreshold: String
    get() {
        // Null only when the rule has no column, and then the threshold part is empty.
        val valueType = column?.appColumn?.valueType
        return when (valueType) {
            // The integer formatter rounds half to even, so a threshold of 2.5 shows as "2".
            ValueType.NUMBER -> numericFormatter.format(threshold)
            ValueType.MONEY -> currencyFormatter.format(threshold)
            // For example, a threshold of 25 becomes 0.25 and shows as "25%".
            ValueType.PERCENTAGE -> percentFormatter.format(threshold / 100.0)
            ValueType.UNKNOWN -> numericFormatter.format(threshold)
            null -> ""
        }
    }

/**
 * Returns "" when the column or the relation is missing. Otherwise the text reads as relation,
 * threshold, then column name, such as the "greater than" text followed by "25%" and the ROI
 * label.
 */
fun Rule.transcript(context: Context): String {
    val resId = column?.nameResId ?: return ""
    return relation?.text(context)
        ?.let { "$it $formattedThreshold ${context.getString(resId)}" } ?: ""
}

/**
 * Uses the same label as the matching report grouping.
 */
val EntityType.nameResId: Int
    get() = appGrouping.nameResId

fun Relation.text(context: Context): String {
    val id = nameResId
    // `getText` may return styled text; `toString` keeps only the plain characters.
    return context.getText(id).toString()
}

val RuleColumn.nameResId: Int
    get() = appColumn.nameResId

val Relation.nameResId: Int get() = when(this) {
    Relation.LESS_THAN -> R.string.less_than
    Relation.GREATER_THAN -> R.string.greater_than
}
