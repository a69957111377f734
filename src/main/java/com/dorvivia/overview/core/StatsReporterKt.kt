/*
 * Carries a pending analytics event through an Intent: the params are flattened into one string
 * array and are rebuilt and reported by the receiving side.
 */
@file:JvmName("StatsReporterKt")

package com.dorvivia.overview.core

import android.content.Intent

fun Intent.withReportEventProspect(event: String, params: Map<String, String>): Intent {
    putExtra("event_prospect_event", event)
    // Each entry becomes a key followed by its value, e.g. {a=1, b=2} becomes [a, 1, b, 2].
    putExtra("event_prospect_params", params.flatMap { listOf(it.key, it.value) }.toTypedArray())
    return this
}

fun StatsReporter.consumeReportEvents(intent: Intent) {
    if (intent.hasExtra("event_prospect_event")) {
        val event = intent.getStringExtra("event_prospect_event")
        // Pairs consecutive elements back into a map; a missing array gives empty params.
        val params = intent.getStringArrayExtra("event_prospect_params")?.asSequence()
            ?.chunked(2)
            ?.map { it[0].toString() to it[1].toString() }
            ?.toMap() ?: emptyMap()

        reportEvent(event, params)
    }
}
