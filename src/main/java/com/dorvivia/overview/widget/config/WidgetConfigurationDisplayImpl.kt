/*
 * Connects the widget configuration views in the given activity to a StoredWidgetConfiguration, in
 * both directions. init must run first, because it builds the column-to-checkbox map and attaches
 * the listeners that the value setter, selectedColumns and the checkbox rule depend on. The value
 * setter pushes a stored configuration into the checkboxes and radio buttons, and the getter reads
 * the current checks back into a new configuration. Clicks leave through the three callback
 * properties, and the loader methods switch the campaign list into and out of its loading state.
 */
package com.dorvivia.overview.widget.config

import android.app.Activity
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.beltenex.common.views.widgets.LoaderAnimationView
import com.dorvivia.overview.R
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import com.dorvivia.overview.widget.WidgetTimeRange

import kotlin.properties.Delegates

class WidgetConfigurationDisplayImpl(val activity: Activity) : WidgetConfigurationDisplay {
    override var selectSingleCampaignClicked = {}
    override var onOk: (() -> Unit)? = null
    override var onSingleCampaignCheck: ((Boolean) -> Unit)? = null

    /**
     * Revenue, cost and profit are the money kind and every other column is an event kind; the
     * checkbox listeners keep the two kinds from staying checked together.
     */
    private val moneyColumns = listOf(Column.revenue, Column.cost, Column.profit)
    private var selectedCampaign: EntityItem? = null
    /**
     * Reading this before init assigns it throws IllegalStateException, so value and
     * selectedColumns both need init first.
     */
    private var columnCheckBoxes: Map<Column, CheckBox> by Delegates.notNull()
    private var widgetId: Int = -1
    private var clientId: String? = null


    /**
     * Follows the map's insertion order from init, so the result is always a subsequence of
     * visits, clicks, conversions, revenue, cost, profit.
     */
    private val selectedColumns
        get() = columnCheckBoxes.filter { it.value.isChecked }.map { it.key }

    /**
     * Shows the campaign name, or the placeholder string when there is no campaign or it has no
     * name.
     */
    private fun setSingleCampaign() = selectedCampaign?.name?.let {
        with(activity) {
            findViewById<TextView>(R.id.singleCampaignNameTextView).text = it
        }
    } ?: activity.findViewById<TextView>(R.id.singleCampaignNameTextView).setText(R.string.widget_campaign_selection_campaign_placeholder)

    private fun setUpButtons() {
        activity.findViewById<FrameLayout>(R.id.widgetDoneButton).setOnClickListener { onOk?.invoke() }

        activity.findViewById<RadioButton>(R.id.widgetSingleCampaignRadio).setOnCheckedChangeListener { _, isChecked ->
            onSingleCampaignCheck?.invoke(isChecked)
        }
    }

    private fun setUpCheckboxes() {

        // Profit is checked before any listener exists, so the default selection raises no
        // message.
        columnCheckBoxes[Column.profit]!!.isChecked = true

        val moneyCheckboxes = columnCheckBoxes.filter { moneyColumns.contains(it.key) }.map { it.value }
        val eventCheckboxes = columnCheckBoxes.filter { !moneyColumns.contains(it.key) }.map { it.value }

        // Money and event columns can't be mixed: checking one kind unchecks the other
        listOf(moneyCheckboxes, eventCheckboxes).flatten().forEach {
            it.setOnCheckedChangeListener { chbx, checked ->
                if (checked) {
                    // Only checking a box triggers the rule; the snackbar appears only if
                    // something of the other kind was really unchecked, e.g. checking visits while
                    // profit is on clears profit and shows the message.
                    if (unCheckAll(if (moneyCheckboxes.contains(chbx)) eventCheckboxes else moneyCheckboxes)) {
                        with(activity.findViewById<FrameLayout>(R.id.widgetDoneButton)) {
                            Snackbar.make(this, R.string.widget_one_kind_message, Snackbar.LENGTH_LONG)
                                    .setActionTextColor(ContextCompat.getColor(activity, R.color.mainFontColor))
                                    .show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns whether any box changed, so a real conflict can be told from a no-op; the unchecks
     * fire listeners with false, which they ignore.
     */
    private fun unCheckAll(checkBoxes: List<CheckBox>): Boolean {
        var anchecked = false
        checkBoxes.forEach {
            if (it.isChecked) {
                it.isChecked = false
                anchecked = true
            }

        }
        return anchecked
    }

    override var campaignSelectionVisibility: Int
        get() = activity.run {
            findViewById<FrameLayout>(R.id.widgetCampaignSelectionFrame).visibility
        }
        set(value) {
            activity.run {
                findViewById<FrameLayout>(R.id.widgetCampaignSelectionFrame).visibility = value
            }
        }

    /**
     * The campaign is included only while the single-campaign radio is checked, and any range
     * other than today reads as THIS_WEEK.
     */
    override var value: StoredWidgetConfiguration?
        get() = StoredWidgetConfiguration(widgetId, clientId,
                selectedColumns,
                selectedCampaign.takeIf { activity.findViewById<RadioButton>(R.id.widgetSingleCampaignRadio).isChecked },
                if (activity.findViewById<RadioButton>(R.id.widgetRangeToday).isChecked) WidgetTimeRange.TODAY else WidgetTimeRange.THIS_WEEK)
        set(value) {
            // A null configuration leaves the screen unchanged.
            value ?: return
            widgetId = value.widgetId
            clientId = value.clientId

            value.singleCampaign?.let { updateSelectedCampaign(it) }

            // Clearing every box first stops leftover checks of the other kind from being
            // unchecked by the listeners, which would raise the snackbar during a restore.
            columnCheckBoxes.forEach {
                it.value.isChecked = false
            }

            // Listeners stay active here, so a stored list mixing both kinds ends with only its
            // money columns checked, as they come last in map order.
            columnCheckBoxes.forEach {
                it.value.isChecked = value.columns.contains(it.key)
            }

            // Without a stored campaign the earlier selectedCampaign is kept, but the
            // all-campaigns radio hides it from the getter.
            if (value.singleCampaign != null) {
                activity.findViewById<RadioButton>(R.id.widgetSingleCampaignRadio).isChecked = true
                activity.findViewById<RadioButton>(R.id.widgetAllCampaignsRadio).isChecked = false
                selectedCampaign = value.singleCampaign
            } else {
                activity.findViewById<RadioButton>(R.id.widgetSingleCampaignRadio).isChecked = false
                activity.findViewById<RadioButton>(R.id.widgetAllCampaignsRadio).isChecked = true
            }

            if (value.timeRange == WidgetTimeRange.THIS_WEEK) {
                activity.findViewById<RadioButton>(R.id.widgetRangeWeek).isChecked = true
                activity.findViewById<RadioButton>(R.id.widgetRangeToday).isChecked = false
            } else {
                activity.findViewById<RadioButton>(R.id.widgetRangeWeek).isChecked = false
                activity.findViewById<RadioButton>(R.id.widgetRangeToday).isChecked = true
            }

        }

    override fun showContent() {
        activity.findViewById<LoaderAnimationView>(R.id.widgetCampaignListLoader)
                .fadeOut(activity.findViewById<LinearLayout>(R.id.widgetCampaignSelectionFrameInner))

    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun showLoading() {
        activity.findViewById<LoaderAnimationView>(R.id.widgetCampaignListLoader)
                .fadeIn(activity.findViewById<LinearLayout>(R.id.widgetCampaignSelectionFrameInner))
    }

    override fun updateSelectedCampaign(campaign: EntityItem) {
        selectedCampaign = campaign
        activity.findViewById<TextView>(R.id.singleCampaignNameTextView).text = campaign.name
    }

    /**
     * Call once the layout holding configurationView is in the activity and before value is used;
     * the map is built first because setUpCheckboxes reads it.
     */
    fun init() {
        columnCheckBoxes = mapOf(Column.visits to R.id.visitsCheckBox,
                Column.clicks to R.id.clicksCheckBox,
                Column.conversions to R.id.conversionsCheckBox,
                Column.revenue to R.id.revenueCheckBox,
                Column.cost to R.id.costCheckBox,
                Column.profit to R.id.profitCheckBox).mapValues {
            activity.findViewById<WidgetConfigurationView>(R.id.configurationView).findViewById<CheckBox>(it.value)
        }

        activity.findViewById<FrameLayout>(R.id.singleCampaignActiveArea).setOnClickListener { selectSingleCampaignClicked() }
        setUpCheckboxes()
        setUpButtons()
        setSingleCampaign()
    }
}
