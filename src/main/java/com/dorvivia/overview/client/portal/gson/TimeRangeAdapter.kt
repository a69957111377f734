/*
 * Chooses the concrete time range class when reading JSON by looking at the rangeType field, and
 * writes ranges by handing them back to Gson. The same JSON object, rangeType included, is passed
 * on to the concrete class's deserialization.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.dorvivia.overview.model.time.CustomDateRange
import com.dorvivia.overview.model.time.StandardTimeRange
import com.dorvivia.overview.model.time.TimeRange
import com.dorvivia.overview.model.time.TimeRangeType

import java.lang.reflect.Type

class TimeRangeAdapter : JsonSerializer<TimeRange>, JsonDeserializer<TimeRange> {

    override fun serialize(src: TimeRange, typeOfSrc: Type, context: JsonSerializationContext) : JsonElement{
        // Gson picks the adapter for this call from the object's runtime class, such as
        // CustomDateRange or StandardTimeRange.
        return context.serialize(src)
    }

    override fun deserialize(rawJson: JsonElement, typeOfT: Type, context: JsonDeserializationContext) : TimeRange {
        val json = rawJson.asJsonObject
        // The enum is decoded through the context, so any adapter registered for TimeRangeType
        // applies.
        val timeRangeType: TimeRangeType = context.deserialize(json["rangeType"], object : TypeToken<TimeRangeType>() {}.type)
        // Only CustomDateRange gets its own class; every other range type is read as a
        // StandardTimeRange.
        return if(timeRangeType == TimeRangeType.CustomDateRange) {
            context.deserialize<CustomDateRange>(json, object : TypeToken<CustomDateRange>() {}.type)
        } else {
            context.deserialize<StandardTimeRange>(json, object : TypeToken<StandardTimeRange>() {}.type)
        }
    }
}
