/*
 * Holds one client's profile. The two flags below are read from the optional features list, and
 * each is true only when that list exists and holds the matching Feature.
 */
package com.dorvivia.overview.model.profile

import org.threeten.bp.ZonedDateTime

data class Client(
    val id: String,
    val created: ZonedDateTime,
    val referrerToken: String,
    val name: String? = null,
    val toggles: List<Toggle>? = null,
    val features: List<Feature>? = null
) {

    /**
     * A null features list yields false, so for example features = [DSP_CAMPAIGNS] gives false
     * here and true for isDspUser.
     */
    val isAffiliateUser: Boolean
        get() = features?.contains(Feature.AFFILIATE_TRACKING) ?: false

    val isDspUser: Boolean
        get() = features?.contains(Feature.DSP_CAMPAIGNS) ?: false

    enum class Toggle {
        zpIntegration
    }

    enum class Feature {
        AFFILIATE_TRACKING, DSP_CAMPAIGNS, DSP_INVENTORY, AGENCY_VIEW
    }

}
