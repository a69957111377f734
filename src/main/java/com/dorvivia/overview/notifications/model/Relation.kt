/*
 * Comparison direction a rule applies against its threshold: below or above.
 */
package com.dorvivia.overview.notifications.model

enum class Relation {
    LESS_THAN,
    GREATER_THAN
}
