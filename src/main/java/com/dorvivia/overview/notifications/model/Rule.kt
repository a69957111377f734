/*
 * Pairs a metric column and a comparison relation with a numeric threshold.
 */
package com.dorvivia.overview.notifications.model

data class Rule(
    val column: RuleColumn,
    val relation: Relation,
    val threshold: Double
)
