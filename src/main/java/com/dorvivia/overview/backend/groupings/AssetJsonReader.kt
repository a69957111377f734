/*
 * Reads the grouping configuration bundled in the app assets and parses it with the shared Gson
 * instance into an array of GroupingGsonConfig.
 */
package com.dorvivia.overview.backend.groupings

import android.content.Context
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.stream.JsonReader
import com.dorvivia.overview.backend.groupings.AvailableGroupByFilter.GroupingGsonConfig
import com.dorvivia.overview.client.portal.gson.GsonProvider
import java.io.InputStreamReader

/**
 * Uses [grouping_config/grouping_config.json] for read the config
 */
class AssetJsonReader : ApplicationInjected, GroupByConfigReader {

    /**
     * Resolved from the locator on first access and cached after that.
     */
    private val context: Context by NeedleLocator.LazyCachedValue(this, Context::class.java)

    override fun readRawConfigFromAssets(): Array<GroupingGsonConfig> {
        var json = arrayOf<GroupingGsonConfig>()
        // use closes the asset stream once parsing finishes, even when Gson throws.
        context.resources.assets.open("grouping_config/grouping_config.json")?.use {
            val jsonReader = JsonReader(InputStreamReader(it))
            json = GsonProvider.gson.fromJson(jsonReader, Array<GroupingGsonConfig>::class.java)
        }

        return json
    }
}
