/*
 * Drives the widget configuration screen. It wires the display's callbacks, loads or creates the
 * stored configuration for a widget, and writes it back when the user confirms. Every service and
 * launch call goes through the delegated contract to the activity. The campaign list is fetched
 * once and reused for later dialog openings. Saving replaces any stored entry with the same widget
 * id, then asks the result activity to finish.
 */
package com.dorvivia.overview.widget.config

import android.view.View
import com.dorvivia.overview.R
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.Report
import com.dorvivia.overview.sharedUi.campaignListDialog.EntityItem
import com.dorvivia.overview.sharedUi.campaignListDialog.SelectEntityDialog
import com.dorvivia.overview.storage.AppStorage
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import timber.log.Timber

class WidgetConfigurationController(val activity: WidgetConfigurationContract) :
    WidgetConfigurationContract by activity {

    /**
     * Null until the first successful fetch; after that, opening the dialog skips the network
     * call.
     */
    private var campaignList: List<EntityItem>? = null

    init {
        configDisplay.onOk = { saveConfiguration() }
        configDisplay.onSingleCampaignCheck =
            { isChecked ->
                configDisplay.campaignSelectionVisibility =
                    if (isChecked) View.VISIBLE else View.GONE
            }
        configDisplay.selectSingleCampaignClicked = { selectSingleCampaignWithDialog() }
    }

    /**
     * Read fresh on each access and never taken from the edited configuration.
     */
    private val criteria: Criteria
        get() = AppStorage.Defaults.INITIAL_CRITERIA

    private fun getWidgetConfiguration(widgetId: Int): StoredWidgetConfiguration? {
        return storage.widgetList.widgets.find { it.widgetId == widgetId }
    }

    /**
     * Rows without an id or name get "unknown", so several items may share that id.
     */
    private fun reportToElements(report: Report): List<EntityItem> {
        return report.rows.map { singleReport ->
            EntityItem(
                singleReport.campaignId ?: "unknown", singleReport.campaignName ?: "unknown"
            )
        }
    }

    private fun saveConfiguration(widgetConfiguration: StoredWidgetConfiguration) {
        val widgetList = storage.widgetList
        val oldWidgetIds = widgetList.widgets.map { it.widgetId }
        // Decided before the list is replaced, so the event name reflects whether the id was
        // stored before.
        val isCreation = !oldWidgetIds.contains(widgetConfiguration.widgetId)
        stats.reportEvent("widget_a_" + if (isCreation) "create" else "save")
        // Removing every entry with this id before appending leaves exactly one entry for the
        // widget, placed at the end of the list.
        val newWidgets = widgetList.widgets.filter { it.widgetId != widgetConfiguration.widgetId }
            .plus(widgetConfiguration)
        storage.widgetList = widgetList.copy(widgets = newWidgets)
    }

    private fun selectSingleCampaignWithDialog() {
        if (campaignList != null) {
            showCampaignSearchDialog()
        } else {
            configDisplay.showLoading()
            launch {
                try {
                    // On failure campaignList stays null, so the next click tries the fetch again.
                    campaignList = reportToElements(portal.getReportAsync(criteria, 0, 1000))
                    showCampaignSearchDialog()
                    configDisplay.showContent()
                } catch (error: Throwable) {
                    configDisplay.showContent()
                    errorDisplay.handleError(error)
                }
            }
        }
    }

    private fun showCampaignSearchDialog() {
        campaignList?.let { SelectEntityDialog(
            activity.context,
            it
        ) { item -> configDisplay.updateSelectedCampaign(item) }.show() }
    }

    /**
     * Returns the client id only when both the token and the client id are present; otherwise it
     * opens login and returns null, which tells callers to stop.
     */
    fun ensureLoggedIn(): String? {
        val authToken = sessionManager.authToken
        val clientId = sessionManager.currentClientId
        return if (authToken != null && clientId != null) {
            clientId
        } else {
            Timber.d("Not logged in: opening LoginActivity")
            router.goToLogin()
            null
        }
    }

    fun getSavedState(): WidgetConfigurationActivityState {
        return WidgetConfigurationActivityState(config = configDisplay.value)
    }

    fun restoreState(state: WidgetConfigurationActivityState) {
        state.config?.let { configDisplay.value = it }
    }

    fun showConfigurationForWidget(widgetId: Int, clientId: String) {
        configDisplay.showContent()
        // Keep the shown value if it already belongs to this widget and client
        if (configDisplay.value?.let { it.widgetId != widgetId || it.clientId != clientId } != false) {
            configDisplay.value = getWidgetConfiguration(widgetId)
                ?: StoredWidgetConfiguration(widgetId, clientId)
        }
    }

    private fun saveConfiguration() {
        configDisplay.value?.let {
            // A configuration with no columns shows an error and keeps the screen open.
            if (it.columns.isEmpty()) {
                errorDisplay.showErrorMessage(R.string.widget_error_select_column)
            } else {
                saveConfiguration(it)
                resultActivity.finishWithUpdate(it.widgetId)
            }
        }
    }
}
