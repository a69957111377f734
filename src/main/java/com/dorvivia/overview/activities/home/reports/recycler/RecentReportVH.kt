/*
 * Turns a recent report's criteria into a row of the reports list and into a short HTML summary.
 * The companion's buildDescription joins an optional time range, the grouping and the filters into
 * one Spanned, and its helpers read the same Criteria and the custom variables that name groupings
 * and filters. create inflates the row, then bind fills its title, icon and description and passes
 * clicks and removals to the adapter's Callback.
 */
package com.dorvivia.overview.activities.home.reports.recycler

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.widget.IconTextView
import com.dorvivia.overview.R
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.CustomVariableResource
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.modelExtensions.getPluralName
import com.dorvivia.overview.sharedUi.modelExtensions.icon
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId

class RecentReportVH(view: View) : ReportsAdapter.ShapeViewHolder(view) {

    companion object {
        /**
         * Builds "time range, grouping, filters"; the grouping part always carries its bold label,
         * so only the time range or the filters can drop out, e.g. withTimeRange false and no
         * filters leaves just the grouping.
         */
        fun buildDescription(context: Context, criteria: Criteria,
                             variables: List<CustomVariableResource>,
                             withTimeRange: Boolean = false): Spanned {
            val timeRange = if (withTimeRange) timeRangeDescription(context, criteria) else ""

            val grouping = groupingLabel(context, criteria, variables)

            // Non-empty parts are joined with ", "
            return Html.fromHtml(listOf(
                    timeRange,
                    "<b>${context.getString(R.string.grouping_label)}</b> $grouping",
                    filtersDescription(context, criteria, variables))
                    .filter { it.isNotEmpty() }
                    .joinToString(", ")
            )
        }

        private fun filtersDescription(context: Context,
                                       criteria: Criteria,
                                       variables: List<CustomVariableResource>): String {
            // No filters gives an empty string, so buildDescription skips the part; with two
            // filters getQuantityString picks the plural of filter_by and both lowercased names
            // follow it.
            val filtersCount = criteria.filters.list.size
            return when {
                filtersCount > 0 -> {
                    val prettyFilters = criteria.filters.list.map { it.filter }
                            .joinToString(", ") { it.getName(context, variables).toLowerCase() }
                    val filtersLabel = context.resources.getQuantityString(R.plurals.filter_by, filtersCount)

                    "<b>${filtersLabel}</b> $prettyFilters"
                }
                else -> ""
            }
        }

        /**
         * Several groupings become "{key}" tokens, one per grouping icon, which an Iconify
         * IconTextView draws as glyphs; a single grouping gives its lowercased plural name.
         */
        private fun groupingLabel(context: Context,
                                  criteria: Criteria,
                                  variables: List<CustomVariableResource>): String = if (criteria.isMultiGrouping) {
            criteria.groupings.map { groupBy ->
                "{${groupBy.icon.key()}}"
            }.joinToString(" ")
        } else {
            criteria.primaryGrouping.getPluralName(context, variables).toLowerCase()
        }

        private fun timeRangeDescription(context: Context,
                                         criteria: Criteria): String {
            return context.getString(criteria.timeRange.rangeType.nameResId)
        }

        fun create(context: Context): RecentReportVH {
            // Inflating with no parent leaves the root without layout params, so full-width,
            // content-height RecyclerView params are set here.
            return RecentReportVH(LayoutInflater.from(context).inflate(R.layout.view_recent_report, null))
                    .apply {
                        this.view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
        }
    }

    fun bind(item: RecentReportEntity,
             callback: ReportsAdapter.Callback) {
        val reportName: TextView = view.findViewById(R.id.reportName)

        val singleFilter = item.criteria.filters.list.firstOrNull()?.filter

        // Named after the first filter's row, otherwise after the groupings
        reportName.text = item.criteria.filters.list.firstOrNull()?.rowName ?: item.criteria.groupings
                .joinToString(" & ", transform = { it.getPluralName(view.context, callback.variables) }) ?: "?"

        // The first filter's icon wins over the primary grouping's, and SRC_IN tints it with the
        // cached icon color.
        val icon = singleFilter?.icon ?: item.criteria.primaryGrouping.icon
        view.findViewById<ImageView>(R.id.reportGroupingImage).setImageDrawable(
                IconDrawable(view.context, icon))

        view.findViewById<ImageView>(R.id.reportGroupingImage).setColorFilter(ResCache.cachedColor(R.color.icon, view.context), PorterDuff.Mode.SRC_IN)

        val description = view.findViewById<IconTextView>(R.id.description)

        // Reports without filters hide the description; when shown it leaves out the time range.
        if (item.criteria.filters.list.isEmpty()) {
            description.visibility = View.GONE
        } else {
            description.visibility = View.VISIBLE
            description.text = RecentReportVH.buildDescription(view.context, item.criteria, callback.variables)
        }

        // Listeners are reset on every bind so a recycled row reports the item it now shows.
        view.setOnClickListener {
            callback.onRecentReportClick(item)
        }

        view.findViewById<AppCompatImageButton>(R.id.reportRemove).setOnClickListener {
            callback.onRemove(item)
        }
    }

}
