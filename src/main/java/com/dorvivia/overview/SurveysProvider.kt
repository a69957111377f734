/*
 * Builds the Surveys client: provide() creates a Retrofit SurveysEndpoint for
 * config.surveysEndpoint over the AUTH_WITH_CHANNEL client and wraps it in Surveys. Both
 * dependencies are registered in init blocks and read through LocatorBasedProperty delegates of
 * the same class.
 */
package com.dorvivia.overview

import com.beltenex.needle.Provider
import com.dorvivia.overview.client.RetrofitServiceBuilder
import com.dorvivia.overview.client.survey.Surveys
import com.dorvivia.overview.client.survey.SurveysEndpoint

class SurveysProvider : Provider<Surveys>() {

    init {
        storeDependency(RetrofitServiceBuilder::class.java)
    }
    val serviceBuilder: RetrofitServiceBuilder by LocatorBasedProperty(RetrofitServiceBuilder::class.java)

    init {
        storeDependency(Configuration::class.java)
    }
    val config: Configuration by LocatorBasedProperty(Configuration::class.java)


    override fun provide(): Surveys {
        val endpoint = serviceBuilder.build(config.surveysEndpoint,
                SurveysEndpoint::class.java,
                RetrofitServiceBuilder.UsedHttpClient.AUTH_WITH_CHANNEL
        )
        return Surveys(endpoint)
    }
}
