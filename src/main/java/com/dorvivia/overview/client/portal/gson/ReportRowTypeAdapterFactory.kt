package com.dorvivia.overview.client.portal.gson

import com.google.gson.q
import com.google.gson.w
import com.dorvivia.overview.model.campaigns.ReportRow

// The nested parts of a row are kept flat in the same JSON object as the row itself
class ReportRowTypeAdapterFactory : CustomizedTypeAdapterFactory<ReportRow>(ReportRow::class.java) {
    /**
     * Each nested part is read from the whole row object, so its fields share the row's key space.
     */
    override fun afterCreate(gson: q, deserialized: w, created: ReportRow): ReportRow {
        return created.copy(
                biddableCampaign = gson.a<ReportRow.BiddableCampaign>(deserialized, ReportRow.BiddableCampaign::class.java),
                customConversions = gson.a<ReportRow.CustomConversions>(deserialized, ReportRow.CustomConversions::class.java),
                customVariables = gson.a<ReportRow.CustomVariables>(deserialized, ReportRow.CustomVariables::class.java))
    }

    /**
     * Every member of the three nested parts is passed to obj under its own key, in the order
     * biddable campaign, custom conversions, custom variables.
     */
    override fun beforeWrite(gson: q, source: ReportRow, toSerialize: w) {
        val obj = toSerialize.e()
        gson.b(source.biddableCampaign).e().m().forEach {
            obj.a(it.key, it.value)
        }
        gson.b(source.customConversions).e().m().forEach {
            obj.a(it.key, it.value)
        }
        gson.b(source.customVariables).e().m().forEach {
            obj.a(it.key, it.value)
        }
    }
}
