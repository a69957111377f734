/*
 * Replaces demo names in a string with randomly chosen placeholder names. Each call draws fresh
 * picks from one shared Random, so output can differ between calls, while every occurrence of one
 * pattern within a call gets the same pick. Matching is case-sensitive.
 */
package com.dorvivia.overview.model.reports

import java.util.Random

private val demoPlaceholders: List<String> by lazy {
    listOf(
        "Facebook", "Taboola", "", "New", "Verifing", "Tango", "Charlie", "", "", "Google"
    )
}
/**
 * Repeated entries make that name more likely to be drawn.
 */
private val trafficSourcesPlaceholders: List<String> by lazy {
    listOf(
        "Facebook", "Taboola", "LinkedIn", "Axill", "AdPremium", "Appsnack", "Zeropark", "Zeropark", "Zeropark", "Zeropark", "Zeropark", "AdBlade"
    )
}
private val random: Random by lazy {
    Random()
}

fun String.getRidOfDemo(): String {
    // Most specific demo names are replaced first, the bare "Demo" last
    val trafficSourceDemo1 =
        replace("DemoTrafficSource1", trafficSourcesPlaceholders[random.nextInt(trafficSourcesPlaceholders.size)], false)
    val trafficSourceDemo2 =
        trafficSourceDemo1.replace("DemoTrafficSource2", trafficSourcesPlaceholders[random.nextInt(trafficSourcesPlaceholders.size)], false)
    val trafficSourceDemo3 =
        trafficSourceDemo2.replace("DemoTrafficSource3", trafficSourcesPlaceholders[random.nextInt(trafficSourcesPlaceholders.size)], false)
    val trafficSourceDemo =
        trafficSourceDemo3.replace("DemoTrafficSource", trafficSourcesPlaceholders[random.nextInt(trafficSourcesPlaceholders.size)], false)
    // This runs last so that, for example, "DemoTrafficSource1" does not become a placeholder
    // followed by "TrafficSource1".
    val demo =
        trafficSourceDemo.replace("Demo", demoPlaceholders[random.nextInt(demoPlaceholders.size)], false)

    return demo
}
