/*
 * Eighteen campaign states: lifecycle stages, exhausted budget or credit, day parting, and missing
 * targeting elements.
 */
package com.dorvivia.overview.model.campaigns

enum class CampaignStatus {
    PENDING,
    ACTIVE,
    PAUSED,
    REJECTED,
    DELETED,
    ARCHIVED,
    DRAFT,
    OUT_OF_BUDGET,
    OUT_OF_DAILY_BUDGET,
    OUT_OF_CREDIT,
    DAY_PARTING,
    NO_KEYWORDS,
    NO_AD_COPIES,
    NO_COUNTRIES,
    NO_TARGETS,
    NO_CITIES,
    NO_REGIONS,
    ERROR
}
