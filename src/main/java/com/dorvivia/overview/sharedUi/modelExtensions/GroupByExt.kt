/*
 * Maps each GroupBy constant to a display icon and to Android string resources for its singular
 * and plural labels, then turns those labels into text through a Context. The icon mapping has no
 * else branch, so it must cover every constant and a new constant won't compile until it gets an
 * icon; the two string mappings end in else and fall back to column_name_default. getName and
 * getPluralName read nameResId or pluralNameResId, but for constants whose name starts with
 * customVariable they first look for a user-defined label in a CustomVariableResource list.
 * Nothing is cached or shared; each call recomputes its answer.
 */
package com.dorvivia.overview.sharedUi.modelExtensions

import android.content.Context
import com.joanzapata.iconify.Icon
import com.dorvivia.overview.model.criteria.GroupBy
import com.dorvivia.overview.model.criteria.GroupBy.*
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.DorviviaIcons

/**
 * Many constants share an icon: flows and flow both use vu_flows, and site, plainSiteId, browsers
 * and browser all use vu_browsers. Icons alone therefore can't tell these groupings apart.
 */
val GroupBy.icon: Icon
    get() = when (this) {
        campaign -> DorviviaIcons.vu_campaigns
        offer -> DorviviaIcons.vu_offers
        flows -> DorviviaIcons.vu_flows
        lander -> DorviviaIcons.vu_landers
        flow -> DorviviaIcons.vu_flows
        path -> DorviviaIcons.vu_paths
        trafficSource -> DorviviaIcons.vu_traffic_sources
        affiliateNetwork -> DorviviaIcons.vu_affiliate_networks
        creatives -> DorviviaIcons.vu_creative
        conversions -> DorviviaIcons.vu_conversions
        // inventory shares vu_variables with the variables grouping and all ten custom variables.
        inventory -> DorviviaIcons.vu_variables
        // category reuses the traffic source icon rather than having its own.
        category -> DorviviaIcons.vu_traffic_sources
        publisher -> DorviviaIcons.vu_ad_exchange
        site -> DorviviaIcons.vu_browsers
        plainSiteId -> DorviviaIcons.vu_browsers
        applicationBundle -> DorviviaIcons.vu_applications
        bidAdjustment -> DorviviaIcons.vu_burger
        connection -> DorviviaIcons.vu_connection
        connectionType -> DorviviaIcons.vu_connection
        isp -> DorviviaIcons.vu_ip
        mobileCarrier -> DorviviaIcons.vu_connection_mobile_carrier
        country -> DorviviaIcons.vu_country
        region -> DorviviaIcons.vu_country_state
        city -> DorviviaIcons.vu_country_city
        ip -> DorviviaIcons.vu_ip
        devices -> DorviviaIcons.vu_devices
        deviceType -> DorviviaIcons.vu_devices
        brand -> DorviviaIcons.vu_brands
        model -> DorviviaIcons.vu_models
        os -> DorviviaIcons.vu_os
        osVersion -> DorviviaIcons.vu_os_versions
        browsers -> DorviviaIcons.vu_browsers
        browser -> DorviviaIcons.vu_browsers
        browserVersion -> DorviviaIcons.vu_browser_versions
        referrer -> DorviviaIcons.vu_referrer
        referrerDomain -> DorviviaIcons.vu_referrer
        language -> DorviviaIcons.vu_languages
        date -> DorviviaIcons.vu_calendar
        day -> DorviviaIcons.vu_calendar
        month -> DorviviaIcons.vu_calendar
        dayParting -> DorviviaIcons.vu_day_parting
        dayOfWeek -> DorviviaIcons.vu_hour
        hourOfDay -> DorviviaIcons.vu_hour
        variables -> DorviviaIcons.vu_variables
        // customVariable1 to customVariable10 all get the same icon, so only their labels from
        // getName tell them apart on screen.
        customVariable1 -> DorviviaIcons.vu_variables
        customVariable2 -> DorviviaIcons.vu_variables
        customVariable3 -> DorviviaIcons.vu_variables
        customVariable4 -> DorviviaIcons.vu_variables
        customVariable5 -> DorviviaIcons.vu_variables
        customVariable6 -> DorviviaIcons.vu_variables
        customVariable7 -> DorviviaIcons.vu_variables
        customVariable8 -> DorviviaIcons.vu_variables
        customVariable9 -> DorviviaIcons.vu_variables
        customVariable10 -> DorviviaIcons.vu_variables
    }

// Custom variables prefer the user-defined name of the variable whose index the enum name ends with.
fun GroupBy.getName(context: Context, variables: List<CustomVariableResource> = emptyList()) = if (name.startsWith("customVariable")) {
    // Only the end of the enum name is compared with the index as text, and find returns the first
    // match in list order. For example, customVariable3 picks the first resource whose index is 3,
    // and customVariable10 matches a resource with index 10.
    variables.find { name.endsWith(it.index.toString()) }?.name ?: context.getString(nameResId)
} else context.getString(nameResId)

/**
 * Only constants up to variables have branches here, so customVariable1 to customVariable10 all
 * land on column_name_default. Their real labels come from the lookup in getName.
 */
val GroupBy.nameResId: Int
    get() = when (this) {
        campaign -> R.string.groupBy_campaign
        offer -> R.string.groupBy_offer
        // flows takes the plural flow string as its singular label, the same string that flow gets
        // in pluralNameResId.
        flows -> R.string.groupBy_flow_plural
        lander -> R.string.groupBy_lander
        flow -> R.string.groupBy_flow
        path -> R.string.groupBy_path
        trafficSource -> R.string.groupBy_trafficSource
        affiliateNetwork -> R.string.groupBy_affiliateNetwork
        creatives -> R.string.groupBy_creative
        conversions -> R.string.groupBy_conversions
        inventory -> R.string.groupBy_inventory
        category -> R.string.groupBy_category
        publisher -> R.string.groupBy_publisher
        site -> R.string.groupBy_site
        plainSiteId -> R.string.groupBy_plain_site_id
        applicationBundle -> R.string.groupBy_application_bundle
        bidAdjustment -> R.string.groupBy_bid_adjustment
        connection -> R.string.groupBy_connection
        connectionType -> R.string.groupBy_connectionType
        isp -> R.string.groupBy_isp
        mobileCarrier -> R.string.groupBy_mobileCarrier
        country -> R.string.groupBy_country
        region -> R.string.groupBy_region
        city -> R.string.groupBy_city
        ip -> R.string.groupBy_ip
        devices -> R.string.groupBy_device
        deviceType -> R.string.groupBy_device_type
        brand -> R.string.groupBy_brand
        model -> R.string.groupBy_model
        os -> R.string.groupBy_OS
        osVersion -> R.string.groupBy_OSVersion
        browsers -> R.string.groupBy_browsers_plural
        browser -> R.string.groupBy_browser
        browserVersion -> R.string.groupBy_browserVersions
        referrer -> R.string.groupBy_referrer
        referrerDomain -> R.string.groupBy_referrerDomain
        language -> R.string.groupBy_language
        // date and variables use groupByMenu_ strings instead of groupBy_ ones, and
        // pluralNameResId maps them to the same strings.
        date -> R.string.groupByMenu_date
        day -> R.string.groupBy_day
        month -> R.string.groupBy_month
        dayParting -> R.string.groupBy_dayParting
        dayOfWeek -> R.string.groupBy_dayOfWeek
        hourOfDay -> R.string.groupBy_hourOfDay
        variables -> R.string.groupByMenu_variables
        else -> R.string.column_name_default
    }

/**
 * Unlike getName, this has no default list, so callers must always pass the custom variables, even
 * an empty list. A matched custom variable returns its user-defined name unchanged, with no plural
 * form. Every other constant reads pluralNameResId.
 */
fun GroupBy.getPluralName(context: Context, variables: List<CustomVariableResource>) = if (name.startsWith("customVariable")) {
    // The fallback reads nameResId, not pluralNameResId. For a customVariableN both give
    // column_name_default, so the text is the same either way.
    variables.find { name.endsWith(it.index.toString()) }?.name ?: context.getString(nameResId)
} else context.getString(pluralNameResId)

/**
 * Constants missing from this list fall through to column_name_default. inventory, ip, date,
 * dayParting and variables map to the same string as in nameResId, so their singular and plural
 * labels are identical. browser and browsers share one plural string.
 */
val GroupBy.pluralNameResId: Int
    get() = when (this) {
        // flows has no branch here. Its plural label therefore becomes column_name_default, even
        // though its singular label is groupBy_flow_plural.
        campaign -> R.string.groupBy_campaign_plural
        offer -> R.string.groupBy_offer_plural
        lander -> R.string.groupBy_lander_plural
        flow -> R.string.groupBy_flow_plural
        path -> R.string.groupBy_paths_plural
        trafficSource -> R.string.groupBy_trafficSource_plural
        affiliateNetwork -> R.string.groupBy_affiliateNetwork_plural
        creatives -> R.string.groupBy_creative_plural
        conversions -> R.string.groupBy_conversions_plural
        inventory -> R.string.groupBy_inventory
        category -> R.string.groupBy_category_plural
        publisher -> R.string.groupBy_publisher_plural
        site -> R.string.groupBy_site_plural
        plainSiteId -> R.string.groupBy_plain_site_id_plural
        applicationBundle -> R.string.groupBy_application_bundle_plural
        bidAdjustment -> R.string.groupBy_bid_adjustment_plural
        connection -> R.string.groupBy_connection_plural
        connectionType -> R.string.groupBy_connectionType_plural
        isp -> R.string.groupBy_isp_plural
        mobileCarrier -> R.string.groupBy_mobileCarrier_plural
        country -> R.string.groupBy_country_plural
        region -> R.string.groupBy_region_plural
        city -> R.string.groupBy_city_plural
        ip -> R.string.groupBy_ip
        devices -> R.string.groupBy_device_plural
        deviceType -> R.string.groupBy_device_type_plural
        brand -> R.string.groupBy_brand_plural
        model -> R.string.groupBy_model_plural
        os -> R.string.groupBy_OS_plural
        osVersion -> R.string.groupBy_OSVersion_plural
        browsers -> R.string.groupBy_browsers_plural
        browser -> R.string.groupBy_browsers_plural
        browserVersion -> R.string.groupBy_browserVersions_plural
        referrer -> R.string.groupBy_referrer_plural
        referrerDomain -> R.string.groupBy_referrerDomain_plural
        language -> R.string.groupBy_language_plural
        // date keeps its menu string in both forms, so getName and getPluralName return the same
        // text for it.
        date -> R.string.groupByMenu_date
        day -> R.string.groupBy_day_plural
        month -> R.string.groupBy_month_plural
        dayParting -> R.string.groupBy_dayParting
        dayOfWeek -> R.string.groupBy_dayOfWeek_plural
        hourOfDay -> R.string.groupBy_hourOfDay_plural
        variables -> R.string.groupByMenu_variables
        else -> R.string.column_name_default
    }
