/*
 * Shows a per-user, editable list of widgets in a swipe-to-refresh recycler and keeps that list in
 * an activity-scoped WidgetViewModel. onCreateView builds the view tree in code. onViewCreated
 * then wires the adapter callbacks, view model hooks and observers, and finally seeds the view
 * model from the store. New and edited widgets arrive as JSON in Intent extras, are parsed with
 * WidgetRegister.gson and pushed into the view model. Edits come back from CustomizationActivity
 * through onActivityResult. Each change to the collection is written back to the store, which is
 * chosen by the subclass's getUserName.
 */
package com.dorvivia.overview.customizable

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.PopupMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.core.reportContext.HasReportContext
import com.dorvivia.overview.customizable.add.AddNewWidgetDialog
import com.dorvivia.overview.customizable.customization.CustomizationActivity
import com.dorvivia.overview.customizable.recycler.CustomizableWidgetAdapter
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.store.WidgetRegister
import com.dorvivia.overview.customizable.store.WidgetSharedPreferencesStore
import com.dorvivia.overview.customizable.store.WidgetStore
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.sharedUi.helpers.RevelationCoordinates
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.StyledSnackbar
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout

import kotlinx.coroutines.Job

abstract class CustomizableFragment : Fragment(),
        WidgetContract, WidgetCallback, HasReportContext,
        ApplicationInjected {

  override val portal: DorviviaPortal by NeedleLocator.LazyCachedValue(this, DorviviaPortal::class.java)
  private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

  /**
   * The contract's callback is this same fragment, so calls made through the contract land on its
   * own WidgetCallback methods.
   */
  override val callback: WidgetCallback = this

  /**
   * Scoped to the host activity, so other fragments of that activity share the same instance; it
   * may only be read while the fragment is attached.
   */
  private val viewModel: WidgetViewModel by lazy {
    ViewModelProviders.of(requireActivity()).get(WidgetViewModel::class.java)
  }

  /**
   * Created in onCreate; onDestroy checks initialization so it never reads the property before it
   * is assigned.
   */
  override lateinit var job: Job

  override val fragmentActivity: FragmentActivity
    get() = requireActivity()

  /**
   * Starts empty and is filled only by the widgets observer set up in onViewCreated.
   */
  internal val widgetAdapter = CustomizableWidgetAdapter(items = listOf())

  /**
   * Updated by touchLoggingLayout and passed as reveal coordinates when customization opens; both
   * stay 0 until the first touch is seen.
   */
  private var lastTouchX = 0
  private var lastTouchY = 0

  private lateinit var recycler: CustomizableRecycler
  private lateinit var touchLoggingLayout: TouchEventLoggingFrameLayout
  private lateinit var swipeRefreshLayout: SwipeRefreshLayout

  /**
   * The new-widget extra is handled first, so an intent carrying both extras adds a widget and
   * then applies the edit.
   */
  fun consumeIntent(data: Intent?) {
    consumeNewWidgetIntent(data)
    consumeEditWidgetIntent(data)
  }

  private fun consumeEditWidgetIntent(data: Intent?) {
    // The same literal key is written in openCustomizationActivity, so renaming it on one side
    // alone breaks the round trip. A missing extra or a null intent does nothing.
    data?.takeIf { data.hasExtra("INTENT_KEY_EDITED_WIDGET_DATA") }
        ?.getStringExtra("INTENT_KEY_EDITED_WIDGET_DATA")
        ?.let {
          val widget = WidgetRegister.gson.fromJson(it, WidgetData::class.java)
          viewModel.updateWidget(widget)
          scrollToWidget(widget)
        }
  }

  /**
   * No scroll happens here; scrolling after an add is driven by the onWidgetAdded hook.
   */
  private fun consumeNewWidgetIntent(data: Intent?) {
    data?.takeIf { data.hasExtra(INTENT_KEY_NEW_WIDGET_DATA) }
        ?.getStringExtra(INTENT_KEY_NEW_WIDGET_DATA)
        ?.let {
          val newWidget = WidgetRegister.gson.fromJson(it, WidgetData::class.java)
          viewModel.addWidget(newWidget)
        }
  }

  private fun openCustomizationActivity(data: WidgetData) {
    val intent = Intent(context, CustomizationActivity::class.java).apply {
      putExtra("INTENT_KEY_EDITED_WIDGET_DATA", WidgetRegister.gson.toJson(data))
      addRevelationCoordinates(RevelationCoordinates(lastTouchX, lastTouchY))
    }

    // request code for the widget customization result, handled in onActivityResult
    startActivityForResult(intent, CustomizationActivity.REQUEST_CODE)
    // Passing 0 for both animations suppresses the default window transition for this launch.
    activity?.overridePendingTransition(0, 0)
  }

  private fun scrollToWidget(widget: WidgetData) {
    // indexOfFirst gives -1 when no widget id matches, and takeIf drops that case, so nothing
    // scrolls. For example, a match at index 3 scrolls to 3. A null list also skips the scroll.
    viewModel.widgets.value?.indexOfFirst { it.widgetId == widget.widgetId }?.takeIf { it != -1 }?.let(::scrollToPosition)
  }

  private fun showAddWidgetDialog() {
    val providers = WidgetRegister.providers

    showBottomSheetDialog(AddNewWidgetDialog.create(providers, viewModel), "AddNewWidgetDialog")
  }

  private fun showBottomSheetDialog(dialog: BottomSheetDialogFragment, dialogName: String) {
    dialog.show(requireActivity().supportFragmentManager, dialogName)
  }

  private fun showPopupMenu(data: WidgetData, view: View) {
    val menu = PopupMenu(requireContext(), view)
    menu.menuInflater.inflate(R.menu.widget_menu, menu.menu)
    // Returns true for every item, including ids not handled here, so each click counts as
    // consumed.
    menu.setOnMenuItemClickListener { item ->

      when (item.itemId) {
        R.id.customize -> {

          stats.reportEvent("nav_open_widgetCustomization")

          openCustomizationActivity(data)
        }
        R.id.remove -> {

          stats.reportEvent("ua_delete_widget", "widgetType" to data.type)

          viewModel.removeWidget(data)
        }
      }
      true
    }
    menu.show()
  }

  abstract fun getUserName(): String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    job = Job()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

    with(inflater.context) {
      swipeRefreshLayout = SwipeRefreshLayout(this)
      touchLoggingLayout = TouchEventLoggingFrameLayout(this)
      recycler = CustomizableRecycler(this)
    }

    swipeRefreshLayout.addView(recycler)
    touchLoggingLayout.addView(swipeRefreshLayout)

    return touchLoggingLayout
  }

  override fun onDestroy() {
    super.onDestroy()

    if (::job.isInitialized) {
      job.cancel()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    viewModel.contract = this

    widgetAdapter.widgetCollectionCallback = viewModel
    widgetAdapter.onItemMenuClick = { data, view ->

      stats.reportEvent("nav_c_widgetActionMenu")

      showPopupMenu(data, view)
    }
    widgetAdapter.onAddItemClick = {

      stats.reportEvent("ua_c_addWidget")

      showAddWidgetDialog()
    }
    widgetAdapter.onCustomizeClick = { data, _ ->

      stats.reportEvent("nav_open_widgetCustomization")

      openCustomizationActivity(data)
    }

    recycler.setAdapter(widgetAdapter, widgetAdapter)

    viewModel.widgets.observe(viewLifecycleOwner, Observer {
      // Posting defers the adapter update to a later pass on the recycler's message queue instead
      // of running it inside the observer callback; a null list is shown as empty.
      recycler.post {
        widgetAdapter.updateContent(it ?: listOf())
      }
    })
    // Scrolls to the index equal to the adapter's item count at the moment the hook runs.
    viewModel.onWidgetAdded = {
      recycler.delayedSmoothScrollToPosition(widgetAdapter.itemCount)
    }
    // Every collection change is persisted, which keeps the store in step with what the view model
    // holds.
    viewModel.onWidgetsCollectionChanged = {
      widgetStore.widgets = it
    }
    touchLoggingLayout.onNewTouchCoordinates = { x, y ->

      lastTouchX = x
      lastTouchY = y
    }
    swipeRefreshLayout.setOnRefreshListener {

      stats.reportEvent("nav_click_refresh")

      refresh()
      // The spinner is cleared right after refresh() returns, not when any work it starts
      // finishes.
      swipeRefreshLayout.isRefreshing = false
    }

    reportContext.criteriaLiveData.observe(viewLifecycleOwner, Observer<Criteria> { criteria ->
      viewModel.criteria = criteria
    })

    // Seeding happens last, after the observer and hooks are installed, so the stored list reaches
    // the adapter through the observer.
    viewModel.widgets.value = widgetStore.widgets
  }

  fun refresh() {
    viewModel.refresh()
  }

  override fun scrollToPosition(position: Int) {
    recycler.delayedSmoothScrollToPosition(position)
  }

  /**
   * The activity's content view is used only when the fragment has no view. Because it is lazy,
   * that lookup runs only in the fallback case.
   */
  override fun showRestoreWidgetSnackbar(action: () -> Unit) {

    val defaultContent: View by lazy {
      requireActivity().window.decorView.findViewById<View>(android.R.id.content)
    }

    val contentView = view ?: defaultContent
    val res = R.string.customize_widget_removed
    val snackbar = StyledSnackbar.make(contentView, res, Snackbar.LENGTH_LONG)
    snackbar.setAction(R.string.restore) {

      stats.reportEvent("ua_c_restoreWidget")

      action()
    }
    snackbar.show()
  }

  companion object {
    val INTENT_KEY_NEW_WIDGET_DATA = "INTENT_KEY_NEW_WIDGET_DATA"
  }

  /**
   * Built on first use, which happens at the end of onViewCreated, so requireContext succeeds
   * then; getUserName must already return the right user by that point.
   */
  private val widgetStore: WidgetStore by lazy {
    WidgetSharedPreferencesStore.fromConfig(requireContext(), getUserName())
  }

  /**
   * For the customization request code, any result whose data carries the edited-widget extra is
   * applied, whatever resultCode is. Other request codes go to the superclass.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      CustomizationActivity.REQUEST_CODE -> consumeEditWidgetIntent(data)
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }
}
