/*
 * Lists the two values a coupon's type field can take.
 */
package com.dorvivia.overview.model.profile

enum class CouponType {
    AMOUNT,
    PERCENT_OFF
}
