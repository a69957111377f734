/*
 * Binds one report column item into a RecyclerView row, shown either as a single line or as a
 * tile. bind clears any leftover animations, picks a color for the value and animates the number
 * up from the previous item's value when both values exist. It then sets the label, shows or hides
 * the edit controls and the chart, and routes clicks to AdapterCallback. The running value
 * animator is stored per holder so clear can cancel it. The slide-in animation is cached in the
 * companion and shared by every holder.
 */
package com.dorvivia.overview.sharedUi.reportColumns

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView

import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.chart.SimpleChart
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.sharedUi.reportColumns.views.BaseReportColumnView
import com.dorvivia.overview.sharedUi.reportColumns.views.SingleLineReportColumnView
import com.dorvivia.overview.sharedUi.reportColumns.views.TileReportColumnView

import java.lang.ref.WeakReference
import java.util.Random

class ReportColumnViewVH(val view: BaseReportColumnView)
  : RecyclerView.ViewHolder(view) {

  companion object {
    /**
     * Shared by all holders and used only to vary the value animation's duration.
     */
    private val random = Random()
    private val ANIMATION_DURATION = 750L
    /**
     * Loaded once from the first holder's context, then reused by every holder.
     */
    private var animation: Animation? = null

    fun createSingleLine(context: Context)
      = ReportColumnViewVH(SingleLineReportColumnView(context))

    fun createTile(context: Context)
      = ReportColumnViewVH(TileReportColumnView(context))
  }

  /**
   * onItemLongPress's result is returned from the long-click listener, so returning true consumes
   * the press.
   */
  interface AdapterCallback {
    fun onItemLongPress(item: ReportColumnData): Boolean
    fun onItemClick(item: ReportColumnData)
    fun onDragIconTouch(vh: RecyclerView.ViewHolder)
  }

  /**
   * The value animation currently running, kept so clear can cancel it before a rebind.
   */
  private var animator: ValueAnimator? = null

  /**
   * Yields one float per entry in data.all, read from each entry's second component. A null column
   * value becomes 0f so positions still line up, e.g. [3, null, 5] gives [3f, 0f, 5f].
   */
  private fun floatValuesForColumns(aggregatedReport: AggregatedReport, column: Column): List<Float> {
    return aggregatedReport.data.all
        .map { ColumnPrinter.getColumnValueFromReport(column, it.second) }
        .map { it?.toFloat() ?: 0f }
  }

  /**
   * Null and exactly zero both get the zero color. For example, -2.5 gets the minus color.
   */
  private fun getColor(value: Float?, context: Context): Int {
    if (value == null) return ResCache.cachedColor(R.color.dorvivia_campaign_profit_zero, context)
    if (value > 0f) return ResCache.cachedColor(R.color.dorvivia_campaign_profit_plus, context)
    if (value < 0f) return ResCache.cachedColor(R.color.dorvivia_campaign_profit_minus, context)
    return ResCache.cachedColor(R.color.dorvivia_campaign_profit_zero, context)
  }

  private fun animateValueUpdate(item: ReportColumnData, oldVal: Float, newVal: Float,
                                 valueColor: Int) {
    // The update listener reaches the view only through a weak reference, so frames are skipped
    // once the view is collected.
    val weakView = WeakReference(view)

    // The duration is nextInt(375) plus 375, which gives 375 to 749 ms.
    ValueAnimator.ofFloat(oldVal, newVal).run {
      // random duration between half and full ANIMATION_DURATION
      duration = random.nextInt(ANIMATION_DURATION.toInt() / 2).toLong() + ANIMATION_DURATION / 2
      interpolator = AccelerateDecelerateInterpolator()
      addUpdateListener { valueAnimator ->
        weakView.get()?.run {
          // Each frame re-formats the interpolated value, falling back to "?" when the item has no
          // reportValue.
          val text = item.reportValue?.prettyPrintValue(valueAnimator.animatedValue as Float) ?: "?"
          setValue(text, valueColor)
        }
      }
      start()
      // Stored after start so that clear can cancel it.
      animator = this
    }
  }

  /**
   * Floats a half-transparent label with the difference, centered over the row. After 400 ms it
   * fades out and rises 1.5 times the default padding over 800 ms, then removes itself. For
   * example, 10 going to 12.5 shows "+" followed by 2.5 printed, and a zero difference is drawn in
   * transparent color.
   */
  private fun animateDiffValueHolder(item: ReportColumnData, oldVal: Float, newVal: Float) {
    TextView(view.context).apply {
      alpha = 0.5f
      elevation = 20f
      typeface = Typeface.SANS_SERIF

      val diff = newVal - oldVal
      val diffPrettyText = item.reportValue?.prettyPrintValue(diff)
      text = if (diff > 0f) "+$diffPrettyText" else diffPrettyText

      val textColor = when {
        diff > 0f -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_plus, context)
        diff < 0f -> ResCache.cachedColor(R.color.dorvivia_campaign_profit_minus, context)
        else -> ResCache.cachedColor(R.color.transparent, context)
      }
      setTextColor(textColor)

      view.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })

      postDelayed({
        animate()
            .alpha(0f)
            .translationYBy(ResCache.cachedPixels(R.dimen.default_app_padding, view.context) * -1.5f)
            .setDuration(800L)
            .withEndAction { view.removeView(this) }
            .start()
      }, 400L)
    }
  }

  /**
   * Lazily loads the shared animation. The value is non-null after the check above.
   */
  private fun getSlideAnimation(): Animation {
    if (animation == null) {
      animation = AnimationUtils.loadAnimation(view.context, R.anim.slide_in_left)
    }
    return animation!!
  }

  /**
   * Both views start the same cached Animation instance.
   */
  private fun enterAnimation() {
    view.dragImage.startAnimation(getSlideAnimation())
    view.visibilityToggle.startAnimation(getSlideAnimation())
  }

  private fun setChartData(item: ReportColumnData, oldItem: ReportColumnData?) {
    // Tiles get a filled chart and single-line rows get an outline chart.
    val style = if (view is TileReportColumnView) SimpleChart.Style.FILL else SimpleChart.Style.OUTLINE
    val values = item.aggregatedReport?.let { floatValuesForColumns(it, item.column) }.orEmpty()
    // Old values are read with the new item's column, so both series come from the same column.
    // With no old item the list is empty.
    val prevValues = oldItem?.aggregatedReport?.let { floatValuesForColumns(it, item.column) }.orEmpty()

    with(view.dorviviaChart) {
      this.style = style
      updateAndAnimateData(prevValues, values)
    }
  }

  private fun setupChart(item: ReportColumnData, oldItem: ReportColumnData?) {
    if (item.showChart) {
      view.dorviviaChart.visibility = View.VISIBLE
      setChartData(item, oldItem)
    } else {
      // A hidden chart is GONE, so it takes no space and no data is pushed to it.
      view.dorviviaChart.visibility = View.GONE
    }
  }

  private fun setupEditComponents(item: ReportColumnData, oldItem: ReportColumnData?,
                                  callback: AdapterCallback) {
    // Listeners are installed only in edit mode. Outside edit mode the controls are made
    // INVISIBLE, so they still reserve their space.
    if (item.inEditMode) {
      view.onVisibilityToggleClick = { callback.onItemClick(item) }
      view.setVisible(item.isSelected)

      view.dragImage.setOnTouchListener { view, event ->
        val result: Boolean
        // A touch-down on the drag icon tells the adapter to start a drag. Every event returns
        // false, so the touch is never consumed.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
          callback.onDragIconTouch(this)
          result = false
        } else {
          result = false
        }

        result
      }
    }

    val visibility = if (item.inEditMode) View.VISIBLE else View.INVISIBLE
    view.dragImage.visibility = visibility
    view.visibilityToggle.visibility = visibility

    // The slide-in plays only when moving from non-edit to edit mode, never on a first bind
    // without an old item.
    if (item.inEditMode && oldItem != null && !oldItem.inEditMode) enterAnimation()
  }

  fun bind(item: ReportColumnData, oldItem: ReportColumnData? = null, callback: AdapterCallback) {
    // Clearing first stops an animator left from the previous binding from writing over the new
    // value.
    clear()

    val newValue = item.reportValue?.toFloat()
    var valueColor = getColor(newValue, view.context)
    // With colorValue off, the zero color is used whatever the sign.
    if (!item.colorValue) {
      valueColor = ResCache.cachedColor(R.color.dorvivia_campaign_profit_zero, view.context)
    }

    val oldValue = oldItem?.reportValue?.toFloat()
    val currentValue = item.reportValue?.toFloat()

    // Animates only when both values exist. Otherwise the text is set directly, and is empty when
    // there is no reportValue.
    if (oldValue != null && currentValue != null) {
      animateValueUpdate(item, oldValue, currentValue, valueColor)
    } else {
      view.setValue(item.reportValue?.prettyPrint() ?: "", valueColor)
    }

    view.setLabel(item.reportValueName)
    setupEditComponents(item, oldItem, callback)
    setupChart(item, oldItem)

    view.setOnLongClickListener { callback.onItemLongPress(item) }
    view.setOnClickListener { callback.onItemClick(item) }
    // Striping: with distinctEvenAndOddItems set, positions 0, 2, 4 and so on are marked selected.
    view.isSelected = layoutPosition % 2 == 0 && item.distinctEvenAndOddItems
  }

  /**
   * Cancels every animation on the row and drops the animator reference. It can be called
   * repeatedly.
   */
  fun clear() {
    view.dragImage.clearAnimation()
    view.visibilityToggle.clearAnimation()
    view.dorviviaChart.clearAnimations()
    view.clearAnimation()
    animator?.cancel()
    animator = null
  }
}
