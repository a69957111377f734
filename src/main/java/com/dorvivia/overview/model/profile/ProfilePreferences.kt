package com.dorvivia.overview.model.profile

/**
 * Model used to encapsulate profile's [ReportPreferences], which persist
 * users preferences regarding a presentation of a given report
 * that is related to a profile.
 */
data class ProfilePreferences(
        val reportPreference: ReportPreferences,
        val featuresShown: List<String>,
        val bookmarks: Map<String, String>?
) {

        /**
         * Only limit is required. Columns, filter, sort and conversionRegistrationTime default to
         * null when absent.
         */
        data class ReportPreferences(
                val columns: List<ReportColumn>? = null,
                val limit: Long,
                val filter: ReportFilter? = null,
                val sort: ReportSort? = null,
                val conversionRegistrationTime: ConversionRegistrationTime? = null
        ) {
                data class ReportColumn(
                        val name: String,
                        val visible: Boolean
                )

                enum class ReportFilter {
                        ACTIVE, ARCHIVED, WITH_TRAFFIC, ALL
                }

                enum class ConversionRegistrationTime {
                        VISIT, CONVERSION
                }

                /**
                 * Direction is a free-form nullable string rather than an enum, so its values are
                 * not checked here.
                 */
                data class ReportSort(
                        val columnName: String,
                        val direction: String? = null
                )
        }

}
