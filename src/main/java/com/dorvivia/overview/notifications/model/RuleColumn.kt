/*
 * Lists the metrics a rule can compare against its threshold, one constant per metric.
 */
package com.dorvivia.overview.notifications.model

enum class RuleColumn {
    VISITS,
    CONVERSIONS,
    CLICKS,
    REVENUE,
    ROI,
    CR,
    CV,
    CTR,
    CPV,
    COST,
    PROFIT,
    IMPRESSIONS,
    ERRORS,
    ECPA,
    ECPC,
    ECPM,
    ICTR,
    RPM,
    EPV,
    EPC
}
