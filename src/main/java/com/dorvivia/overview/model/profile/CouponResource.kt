/*
 * Describes one coupon. Only code and activated are non-nullable, and the expiration instant and
 * activation deadline stay unparsed strings.
 */
package com.dorvivia.overview.model.profile

data class CouponResource(
        val code: String,
        val originalAmount: Double?,
        val amountLeft: Double?,
        val expirationInstant: String?,
        val percentOff: Int?,
        val type: CouponType?,
        val scope: CouponScope?,
        val applicableForPlanCodes: List<String>?,
        val activationDeadline: String?,
        val activated: Boolean,
        val tag: String?
)
