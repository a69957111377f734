/*
 * Three approval states; declaration order PENDING, APPROVED, REJECTED fixes their ordinals.
 */
package com.dorvivia.overview.model.campaigns

enum class ApprovalStatus {
    PENDING,
    APPROVED,
    REJECTED
}
