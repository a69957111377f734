/*
 * Startup response that bundles the user profile with optional custom conversions, plan and
 * features. Response codes default to an empty map when none are given.
 */
package com.dorvivia.overview.model

import com.dorvivia.overview.model.profile.Billing
import com.dorvivia.overview.model.profile.FeaturesResource
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.reports.CustomConversionResponse

data class StartupAgricallResponse(
    val user: Profile,
    val customConversions: CustomConversionResponse?,
    val plan: Billing.Subscription.Plan?,
    val features: FeaturesResource?,
    override val responseCodes: Map<String, Int> = emptyMap()
) : AgricallResponse()
