/*
 * Maps a rule between its nullable wire form and the model, copying column, relation and
 * threshold.
 */
package com.dorvivia.overview.notifications.api

import com.dorvivia.overview.notifications.model.Relation
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleColumn

data class ApiRule(val column: RuleColumn?, val relation: Relation?, val threshold: Double?) {
    /**
     * Any null field throws NullPointerException here.
     */
    fun toModel(): Rule = Rule(column!!, relation!!, threshold!!)

    companion object {
        fun fromModel(model: Rule) = ApiRule(model.column, model.relation, model.threshold)
    }
}
