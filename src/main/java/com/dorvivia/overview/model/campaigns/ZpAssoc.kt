/*
 * Enumerates the eight kinds of association that the ZpAssoc type can take.
 */
package com.dorvivia.overview.model.campaigns

enum class ZpAssoc {
    TARGET,
    KEYWORD,
    SOURCE,
    COUNTRY,
    REGION,
    CITY,
    MOBILE_CARRIER,
    ISP
}
