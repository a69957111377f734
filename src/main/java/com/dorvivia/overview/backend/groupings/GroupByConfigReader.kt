package com.dorvivia.overview.backend.groupings

import com.dorvivia.overview.backend.groupings.AvailableGroupByFilter.GroupingGsonConfig

/**
 * Source of the grouping config array; AssetJsonReader loads it from the bundled assets.
 */
interface GroupByConfigReader {

    /**
     * This function read the json from locally storage.
     */
    fun readRawConfigFromAssets(): Array<GroupingGsonConfig>
}
