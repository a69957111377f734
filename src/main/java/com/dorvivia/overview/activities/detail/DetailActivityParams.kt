/*
 * Carries the optional criteria and report row, plus an item index, into DetailActivity; the
 * defaults are null, null and -1.
 */
package com.dorvivia.overview.activities.detail

import com.beltenex.common.framework.activities.ActivityParams
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Criteria

class DetailActivityParams(
        var criteria: Criteria? = null,
        var row: ReportRow? = null,
        var itemIndex: Int = -1
) : ActivityParams<DetailActivity>()
