/*
 * Shows the same sample profit column in two previews, one drawn as a tile and one as a single
 * line, and keeps two radio buttons in step with the chosen style. Construction sets up the radio
 * click listeners and then binds both previews through reloadViews. Tapping a radio reports a
 * stats event and applies its style. Tapping a preview selects that preview's style through
 * setStyle. The current choice is read back through style, which looks only at whether radioS1 is
 * checked.
 */
package com.dorvivia.overview.customizable.widgets.totals.customization

import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.widget.RadioButton
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.model.campaigns.ReportRow
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.MonetaryReportValue
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnData
import com.dorvivia.overview.sharedUi.reportColumns.ReportColumnViewVH
import com.dorvivia.overview.sharedUi.reportColumns.views.SingleLineReportColumnView
import com.dorvivia.overview.sharedUi.reportColumns.views.TileReportColumnView
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import java.util.ArrayList
import java.util.Random

class StylePresenter(
        private val radioS1: AppCompatRadioButton,
        private val radioS2: AppCompatRadioButton,
        private val tileView: TileReportColumnView,
        private val singleLine : SingleLineReportColumnView
) : ApplicationInjected {
    /**
     * Read only inside the two radio click listeners.
     */
    private val stats : StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    private val random = Random()
    /**
     * Takes the local wall-clock time, treats it as a UTC instant, then shows it in the system
     * zone. In a UTC+2 zone, a local time of 10:00 becomes 10:00Z, which is 12:00 in that zone.
     */
    private val dateTime = ZonedDateTime.ofInstant(LocalDateTime.now().toInstant(ZoneOffset.UTC), ZoneId.systemDefault());
    // Sample data for the style preview
    private val aggregatedReport =
            AggregatedReport(
                    data = ReportTimeTable(
                            data = ArrayList((0..20).map {
                                // The range 0..20 gives 21 rows, all with this one timestamp. Each
                                // revenue is nextInt(500) + 2000, so it falls between 2000 and
                                // 2499; for example, a draw of 137 gives "2137".
                                dateTime to
                                        ReportRow(revenue = MonetaryReportValue("${random.nextInt(500) + 2000}"))
                            })
                    )
            )

    /**
     * Fixed preview content: profit with the value 30241.21, charted from the sample report above.
     * reloadViews only changes showChart on copies of it.
     */
    private val data = ReportColumnData(
            column = Column.profit,
            reportValue = MonetaryReportValue("30241.21"),
            reportValueName = "Profit",
            aggregatedReport = aggregatedReport,
            chartSeriesColorRes = R.color.dorvivia_chart_default_color
    )

    /**
     * Listeners are installed before the first bind. The previews start with charts shown until a
     * caller calls reloadViews again with another flag.
     */
    init {
        radioS1.setOnClickListener {
            stats.reportEvent("ua_c_style1")
            // On a radio button the click listener runs after the click has checked it, so this
            // test passes on a normal tap. setStyle then unchecks the other button, so only one of
            // the pair stays checked.
            if ((it as RadioButton).isChecked)
                setStyle(ReportColumnData.ViewStyle.SINGLE_LINE)
        }
        radioS2.setOnClickListener {
            stats.reportEvent("ua_c_style2")
            if ((it as RadioButton).isChecked)
                setStyle(ReportColumnData.ViewStyle.TILE)
        }

        reloadViews()
    }

    /**
     * Binds each preview through a fresh ReportColumnViewVH with a copy of data that has showChart
     * set. A tap on a preview is mapped to that preview's style. Call it again, as the chart
     * switch does, to redraw both previews.
     */
    fun reloadViews(showCharts : Boolean = true){
        ReportColumnViewVH(tileView).bind(
                data.copy(showChart = showCharts),
                null,
                object : ReportColumnViewVH.AdapterCallback {
                    override fun onItemClick(item: ReportColumnData) {
                        setStyle(ReportColumnData.ViewStyle.TILE)
                    }

                    // Returning false leaves the long press unconsumed; drag touches are ignored.
                    override fun onItemLongPress(item: ReportColumnData): Boolean {
                        return false
                    }

                    override fun onDragIconTouch(vh: RecyclerView.ViewHolder) {
                    }
                }
        )

        ReportColumnViewVH(singleLine).bind(
                data.copy(showChart = showCharts),
                null,
                object : ReportColumnViewVH.AdapterCallback {
                    override fun onItemClick(item: ReportColumnData) {
                        setStyle(ReportColumnData.ViewStyle.SINGLE_LINE)
                    }

                    override fun onItemLongPress(item: ReportColumnData): Boolean {
                        return false
                    }

                    override fun onDragIconTouch(vh: RecyclerView.ViewHolder) {
                    }
                }
        )

        // Marks the single-line preview as selected on every reload, whichever radio is checked.
        singleLine.isSelected = true

    }

    /**
     * Derived from radioS1 alone, so if neither radio is checked the result is TILE.
     */
    val style: ReportColumnData.ViewStyle get() = if (radioS1.isChecked) ReportColumnData.ViewStyle.SINGLE_LINE else ReportColumnData.ViewStyle.TILE

    /**
     * Sets both radios explicitly in each branch, so the pair ends with exactly one checked. It is
     * called from radio clicks, from preview taps and by the hosting fragment to restore a saved
     * style.
     */
    fun setStyle(style: ReportColumnData.ViewStyle) {
        when(style){
            ReportColumnData.ViewStyle.TILE -> {
                radioS1.isChecked = false
                radioS2.isChecked = true
            }
            ReportColumnData.ViewStyle.SINGLE_LINE -> {
                radioS1.isChecked = true
                radioS2.isChecked = false
            }
        }
    }

}
