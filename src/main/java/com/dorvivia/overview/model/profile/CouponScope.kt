/*
 * Lists the two values a coupon's scope field can take.
 */
package com.dorvivia.overview.model.profile

enum class CouponScope {
    BASE,
    BASE_AND_OVERAGES
}
