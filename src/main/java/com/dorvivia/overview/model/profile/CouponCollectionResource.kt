/*
 * Wraps a list of coupons, which may be null as distinct from empty.
 */
package com.dorvivia.overview.model.profile

data class CouponCollectionResource(val coupons: List<CouponResource>?)
