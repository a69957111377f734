package com.dorvivia.overview.model.profile

import org.threeten.bp.J

data class Client(
    val id: String,
    val created: J,
    val referrerToken: String,
    val name: String? = null,
    val toggles: List<Toggle>? = null,
    val features: List<Feature>? = null
) {

    /**
     * A null features list counts as no features, so both checks return false instead of throwing.
     */
    fun isAffiliateUser(): Boolean {
        return features?.contains(Feature.AFFILIATE_TRACKING) ?: false
    }

    fun isDspUser(): Boolean {
        return features?.contains(Feature.DSP_CAMPAIGNS) ?: false
    }

    enum class Toggle {
        zpIntegration
    }

    enum class Feature {
        AFFILIATE_TRACKING, DSP_CAMPAIGNS, DSP_INVENTORY, AGENCY_VIEW
    }

}
