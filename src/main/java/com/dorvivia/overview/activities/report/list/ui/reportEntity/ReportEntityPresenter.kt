/*
 * Fills a report row view from a cached row: visibility flags, profit color, icon, grouped name
 * and up to COLUMNS_COUNT value columns. In setSourceRow, column values tween from the previous
 * column data to the new data with a ValueAnimator of randomized length. When there is no
 * comparable previous data, the values are set directly instead. The animator is kept in a field
 * so clearAnimator can cancel it. setReportRowCallback wraps the view's events so each one reports
 * a stats event before it reaches the callback.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import java.lang.ref.WeakReference
import java.util.Random
import kotlin.math.min

class ReportEntityPresenter(override val view: ReportEntityViewContract) : BiddableBarPresenter,
    ApplicationInjected {
    private var animator: ValueAnimator? = null

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    private fun animateValueUpdate(
        reportColumnsData: List<ReportColumnData>,
        oldReportColumnsData: List<ReportColumnData>?
    ) {
        // Without previous data of the same size there is nothing to tween from, so the cells get
        // their final values and no animator is created.
        if (oldReportColumnsData == null || oldReportColumnsData.size != reportColumnsData.size) {
            setupStaticTiles(reportColumnsData)
            return
        }

        // Only the first COLUMNS_COUNT columns are drawn. The map below holds old/new value pairs
        // keyed by index.
        val columns = reportColumnsData.subList(0, min(COLUMNS_COUNT, reportColumnsData.size))
        val oldToNewReportValues =
            reportColumnsData.withIndex().map { (idx, columnData) ->
                val newValue = columnData.reportValue?.toFloat()
                // The old value is matched by column, not by position. If the column was absent or
                // had no value, it falls back to the new value, so that cell does not move.
                val oldValue =
                    oldReportColumnsData.find { it.column == columnData.column }?.reportValue?.toFloat()
                        ?: newValue
                idx to (oldValue to newValue)
            }.toMap()

        // The update listener holds the presenter weakly, so a running animation does not keep it
        // alive. Frames that run after it is collected do nothing.
        val presenter = WeakReference(this)

        animator = ValueAnimator.ofFloat(0.toFloat(), 1.toFloat()).apply {
            // Randomized duration so that rows do not animate in lockstep
            duration = ANIMATION_DURATION / 2 + random.nextInt((ANIMATION_DURATION / 2).toInt())
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                columns.forEachIndexed { index, column ->
                    val oldValue = oldToNewReportValues[index]?.first
                        ?: column.reportValue?.toFloat() ?: 0f
                    val newValue = oldToNewReportValues[index]?.second
                        ?: column.reportValue?.toFloat() ?: 0f

                    // A linear blend by the eased fraction, e.g. old 10 and new 20 at fraction 0.5
                    // draw 15.
                    val x = oldValue + (newValue - oldValue) * (it.animatedValue as Float)
                    presenter.get()?.setSingleCell(index, column, x)
                }
            }
            start()
        }

        // Slots past the data size are hidden, which happens only when fewer than COLUMNS_COUNT
        // columns exist.
        for (i in reportColumnsData.size until COLUMNS_COUNT) {
            view.hideStaticColumn(i)
        }
    }

    private fun colorForValue(value: Float) =
        when {
            value > 0 -> ColoredValue.POSITIVE
            value == 0f -> ColoredValue.ZERO
            else -> ColoredValue.NEGATIVE
        }

    private fun setSingleCell(index: Int, col: ReportColumnData, value: Float? = null) {
        // A column with no reportValue shows an empty string. Otherwise the passed value (the
        // animated one) is formatted, falling back to the column's final value.
        val valueString = col.reportValue?.let {
            val realValue = value ?: col.reportValue?.toFloat() ?: 0f
            it.prettyPrintValue(realValue)
        } ?: ""

        // The color follows the final value rather than the animated one, so the sign color is
        // right from the first frame. Uncolored columns always use ZERO.
        val valueState = if (col.colorValue) {
            colorForValue(col.reportValue?.toFloat() ?: 0f)
        } else {
            ColoredValue.ZERO
        }

        view.setStaticColumnValue(
            index, col.reportValueName, valueString, col.isSortColumn, valueState
        )
    }

    private fun setupEntityName(row: CachedRow) {
        // With two or more groupings, each label gets a bullet on its own line, e.g. "• A\n• B". A
        // single grouping shows just its label.
        val bullets = if (row.criteria.groupings.size > 1)  "\u2022 " else ""

        val labels = row.criteria.groupings.map { groupBy ->
            val label = groupBy.getNameForRow(row.row)
            // Null or empty labels show as "Unknown".
            if (label.isNullOrEmpty()) "Unknown"
            else label
        }

        view.setName( labels.joinToString(prefix = bullets, separator = "\n\u2022 "))
    }

    private fun setupGroupByIconOrImage(row: CachedRow) {
        val image = row.row.imageUrl

        if (image != null) {
            view.iconVisible = true
            view.setIcon(image)
        } else {
            view.iconVisible = false
        }
    }

    private fun setupProfit(row: CachedRow) {

        // A missing profit counts as 0 and so shows as ZERO.
        val value = row.row.profit?.value ?: 0.0
        val profitState = when {
            value > 0 -> ColoredValue.POSITIVE
            value == 0.0 -> ColoredValue.ZERO
            else ->  ColoredValue.NEGATIVE
        }

        view.setProfitState(profitState)
    }

    private fun setupStaticTiles(reportColumnsData: List<ReportColumnData>) {
        reportColumnsData.subList(0, min(COLUMNS_COUNT, reportColumnsData.size)).forEachIndexed { index, column ->
            setSingleCell(index, column)
        }

        for (i in reportColumnsData.size until COLUMNS_COUNT) {
            view.hideStaticColumn(i)
        }
    }

    /**
     * Cancelling stops further update frames. Clearing the field lets the next animateValueUpdate
     * start fresh.
     */
    fun clearAnimator() {
        (view as? View)?.clearAnimation()
        animator?.cancel()
        animator = null
    }

    /**
     * Each wrapper logs a stats event first and then forwards to the callback.
     */
    fun setReportRowCallback(callback: ReportEntityCallback) {
        with(view) {
            onBiddableCampaignToggleSwitch = { active ->
                stats.reportEvent("reportToggle_biddable", "selected" to active.toString())
                callback.onBiddableCampaignToggleSwitchChanged(active) }
            onDrilldownClick = {
                stats.reportEvent("ua_c_drilldown", "source" to "actionIcon")
                callback.onDrilldownClick() }
        }
    }

    fun setSourceRow(row: CachedRow, reportColumnsData: List<ReportColumnData>, oldReportColumnsData: List<ReportColumnData>?) {
        // An empty column list hides the whole columns frame.
        view.columnsFrameVisible = reportColumnsData.isNotEmpty()

        view.drilldownButtonVisible = row.canDrillDown

        setupProfit(row)
        setupGroupByIconOrImage(row)
        animateValueUpdate(reportColumnsData, oldReportColumnsData)
        setupEntityName(row)
        setupBiddableUi(row)
    }

    companion object {
        const val ANIMATION_DURATION: Long = 750
        const val COLUMNS_COUNT = 4
        /**
         * One Random shared by all presenters supplies the duration jitter.
         */
        private val random = Random()
    }
}
