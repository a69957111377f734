/*
 * Adjusts Gson's handling of ReportRow with two hooks from CustomizedTypeAdapterFactory. One
 * rebuilds the nested parts after a row is parsed, and the other copies those parts into the
 * object being written.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.dorvivia.overview.model.campaigns.ReportRow

// The nested parts of a row are kept flat in the same JSON object as the row itself
class ReportRowTypeAdapterFactory : CustomizedTypeAdapterFactory<ReportRow>(ReportRow::class.java) {
    /**
     * Parses the row's whole JSON object again as each nested type, so each part picks out only
     * the keys it declares and Gson skips the rest.
     */
    override fun afterCreate(gson: Gson, deserialized: JsonElement, created: ReportRow): ReportRow {
        return created.copy(
                biddableCampaign = gson.fromJson<ReportRow.BiddableCampaign>(deserialized, ReportRow.BiddableCampaign::class.java),
                customConversions = gson.fromJson<ReportRow.CustomConversions>(deserialized, ReportRow.CustomConversions::class.java),
                customVariables = gson.fromJson<ReportRow.CustomVariables>(deserialized, ReportRow.CustomVariables::class.java))
    }

    /**
     * JsonObject.add replaces an existing key, so on a clash customVariables wins over
     * customConversions, which wins over biddableCampaign and the row's own fields. Each part must
     * be non-null, because toJsonTree(null) gives JsonNull and asJsonObject throws on it.
     */
    override fun beforeWrite(gson: Gson, source: ReportRow, toSerialize: JsonElement) {
        val obj = toSerialize.asJsonObject
        gson.toJsonTree(source.biddableCampaign).asJsonObject.entrySet().forEach {
            obj.add(it.key, it.value)
        }
        gson.toJsonTree(source.customConversions).asJsonObject.entrySet().forEach {
            obj.add(it.key, it.value)
        }
        gson.toJsonTree(source.customVariables).asJsonObject.entrySet().forEach {
            obj.add(it.key, it.value)
        }
    }
}
