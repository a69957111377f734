/*
 * Converts a report time table to and from a JSON object whose property names are time keys and
 * whose values are report rows. Rows go through the Gson context, so whatever adapter Gson has for
 * ReportRow shapes them. Keys are written with toString and read back with ZonedDateTime.parse.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.reports.ReportTimeTable

import java.lang.reflect.Type

import org.threeten.bp.ZonedDateTime

class ReportTimeTableAdapter : JsonSerializer<ReportTimeTable>, JsonDeserializer<ReportTimeTable> {

    override fun serialize(table: ReportTimeTable?, type: Type?, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        // A null table or one with no entries gives an empty object. Each pair's first part
        // becomes the property name, so two keys with the same text leave only the later row.
        table?.all?.forEach {
            val value = context.serialize(it.second)
            json.add(it.first.toString(), value)
        }
        return json
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ReportTimeTable {
        val table = ReportTimeTable()
        json?.asJsonObject?.entrySet()?.forEach {
            // A key that is not a parseable zoned date-time throws here and aborts the whole
            // table.
            val key = ZonedDateTime.parse(it.key)
            // The non-null cast throws if the context is null or the row deserializes to null.
            val row: ReportRow = context?.deserialize<ReportRow>(it.value, ReportRow::class.java) as ReportRow
            table.put(key, row)
        }
        return table
    }
}
