/*
 * Builds and pushes the home-screen widget's RemoteViews, either a content view with sums, a title
 * and an optional chart image or an error view. updateWidgetWithContent reads the widget's size,
 * asks styleSelector for a WidgetStyle, then createRemoteViewsForStyle wires the click intents,
 * renders the chart off-screen into a bitmap, and fills the title, total and per-column rows
 * before AppWidgetManager receives the result. Click targets come from the shared WidgetRouter.
 * columnConfig is loaded on first use and then reused for every later update made through the same
 * instance.
 */
package com.dorvivia.overview.widget.elements

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.RemoteViews

import com.beltenex.common.framework.dpToPx
import com.dorvivia.overview.R
import com.dorvivia.overview.model.NoNetworkException
import com.dorvivia.overview.model.criteria.Column
import com.dorvivia.overview.sharedUi.chart.DorviviaChart
import com.dorvivia.overview.sharedUi.modelExtensions.getName
import com.dorvivia.overview.sharedUi.modelExtensions.nameResId
import com.dorvivia.overview.sharedUi.modelExtensions.ColumnPrinter
import com.dorvivia.overview.widget.StoredWidgetConfiguration
import com.dorvivia.overview.widget.WidgetContent
import com.dorvivia.overview.widget.WidgetError
import com.dorvivia.overview.widget.WidgetTimeRange
import com.dorvivia.overview.widget.config.WIGDET_COLUMNS

import timber.log.Timber

class WidgetRemoteView(
    val styleSelector: WidgetStyleSelector
) {
    /**
     * Column-to-color-resource map, loaded lazily in applyStyleToColumns on the first update that
     * has a column to show.
     */
    private lateinit var columnConfig: Map<Column, Int>

    val router = WidgetRouter()

    /**
     * The size is read before the style is chosen because styleSelector receives it, and the same
     * size later drives the bitmap dimensions and the row-dropping rule.
     */
    fun updateWidgetWithContent(context: Context, appWidgetManager: AppWidgetManager, config: StoredWidgetConfiguration, widgetContent: WidgetContent) {
        Timber.d("Updating widget with content $widgetContent")
        val widgetSize = getWidgetSize(appWidgetManager, config.widgetId, context)
        val widgetStyle = styleSelector.getWidgetStyle(context, config, widgetSize)
        val remoteViews = createRemoteViewsForStyle(config.widgetId, context, widgetStyle, widgetContent, widgetSize)

        appWidgetManager.updateAppWidget(config.widgetId, remoteViews)
    }

    /**
     * Fills three fixed rows from the column list and hides any row without a column. Example:
     * with columns [A, B, C, D] at 100 dp height the list becomes [B, C, D]; at 200 dp rows show
     * A, B, C and D is never shown. A single column on a low widget leaves all three rows hidden.
     */
    private fun applyStyleToColumns(context: Context, content: WidgetContent, remoteViews: RemoteViews, columns: List<Column>, widgetSize: WidgetSize) {
        // Low widgets skip the first column
        val cols = if (widgetSize.heightDp < 110) columns.drop(1) else columns
        (0..2).forEach { index ->
            val column = cols.getOrNull(index)
            val labelPack = when (index) {
                0 -> LabelPack(
                    label = R.id.widget_label1,
                    dot = R.id.widget_dot1,
                    value = R.id.widget_value1,
                    row = R.id.widget_row1
                )
                1 -> LabelPack(
                    label = R.id.widget_label2,
                    dot = R.id.widget_dot2,
                    value = R.id.widget_value2,
                    row = R.id.widget_row2
                )
                2 -> LabelPack(
                    label = R.id.widget_label3,
                    dot = R.id.widget_dot3,
                    value = R.id.widget_value3,
                    row = R.id.widget_row3
                )
                else -> LabelPack(0, 0, 0, 0)
            }
            if (column != null) {
                val columnNameRes = column.nameResId
                val columnName = context.getString(columnNameRes)
                // Color config is fetched once and then cached for this instance, so later updates
                // do not reload it.
                if (!::columnConfig.isInitialized) {
                    columnConfig = ColumnPrinter.getColumnColorConfig(context, WIGDET_COLUMNS)
                }
                // Columns missing from the color map fall back to the gray label color.
                val colorId = columnConfig[column] ?: R.color.label_gray
                val color = ContextCompat.getColor(context, colorId)
                remoteViews.setViewVisibility(labelPack.row, View.VISIBLE)
                remoteViews.setTextViewText(labelPack.label, columnName)
                remoteViews.setTextColor(labelPack.dot, color)
                val value = content.sums[column]
                remoteViews.setTextViewText(labelPack.value, value)
            } else {
                remoteViews.setViewVisibility(labelPack.row, View.GONE)
            }
        }
    }

    /**
     * The layout comes from the chosen style, so the view ids set below must exist in every layout
     * a style can name.
     */
    private fun createRemoteViewsForStyle(widgetId: Int, context: Context, widgetStyle: WidgetStyle, content: WidgetContent, widgetSize: WidgetSize): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, widgetStyle.layoutResId)

        setUpRefreshButton(context, remoteViews, widgetId)
        setUpSettingsButton(context, remoteViews, widgetId)
        setUpOpenApp(context, remoteViews)

        if (widgetStyle.drawGraph) {
            remoteViews.setImageViewBitmap(R.id.widget_image, createGraphBitmap(context, content, widgetStyle, widgetSize))
        }

        remoteViews.setImageViewResource(R.id.widget_backgroundView, widgetStyle.backgroundDrawableResId)

        remoteViews.setTextViewText(R.id.widget_label, getTitle(context, content))

        // The headline value is the last entry of sums, so sums must not be empty or last()
        // throws.
        remoteViews.setTextViewText(R.id.widget_value, content.sums.values.last())

        applyStyleToColumns(context, content, remoteViews, content.columns, widgetSize)

        return remoteViews
    }

    /**
     * Renders the chart as an ordinary view into a bitmap, because RemoteViews cannot host a
     * custom view. The height excludes graphTopOffset, treated as pixels, so the offset must stay
     * below heightPx or createBitmap rejects the size.
     */
    private fun createGraphBitmap(context: Context, content: WidgetContent, widgetStyle: WidgetStyle, widgetSize: WidgetSize): Bitmap {
        val width = widgetSize.widthPx
        val height = widgetSize.heightPx - widgetStyle.graphTopOffset

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val chart = DorviviaChart(context).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // The detached chart has no parent to size it, so it is measured and laid out at
            // exactly the bitmap size. Without this it stays zero-sized and draws nothing.
            measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            layout(0, 0, width, height)
        }

        WidgetGraphPresenter(chart, context).showContent(content, widgetStyle)

        chart.draw(canvas)
        return bitmap
    }

    /**
     * Joins the non-null parts with " - ". The column name appears only when exactly one column is
     * configured. Example: one column, TODAY and a campaign give "column name - today text -
     * campaign name", while two columns and no campaign give only the range text.
     */
    private fun getTitle(context: Context, widgetConfig: WidgetContent) = listOf(
            if (widgetConfig.columns.size == 1) widgetConfig.columns.first().getName(context) else null,
            context.resources.getText(
                when (widgetConfig.timeRange) {
                    WidgetTimeRange.TODAY -> R.string.widget_range_today
                    WidgetTimeRange.THIS_WEEK -> R.string.widget_range_week
                }
            ).toString(),
            widgetConfig.singleCampaign?.name
    )
            .filterNotNull()
            .joinToString(" - ")

    /**
     * Tapping the widget frame opens the home screen. setUpLoginButton targets the same frame id
     * instead.
     */
    private fun setUpOpenApp(context: Context, remoteViews: RemoteViews) {
        val openAppPendingIntent = PendingIntent.getActivity(context, 0, router.createOpenAppIntent(context), 0)
        remoteViews.setOnClickPendingIntent(R.id.widget_frame, openAppPendingIntent)
    }

    private fun setUpLoginButton(context: Context, remoteViews: RemoteViews) {
        val openAppPendingIntent = PendingIntent.getActivity(context, 0, router.createLoginIntent(context), 0)
        remoteViews.setOnClickPendingIntent(R.id.widget_frame, openAppPendingIntent)
    }

    private fun setUpRefreshButton(context: Context, remoteViews: RemoteViews, widgetId: Int) {
        // All request codes are 0. Refresh intents stay distinct per widget because WidgetRouter
        // gives each one its own data URI, and true marks the refresh as user-initiated.
        val refreshPendingIntent = PendingIntent.getService(context, 0, router.createRefreshIntent(context, widgetId, true), 0)
        remoteViews.setOnClickPendingIntent(R.id.widget_refreshButton, refreshPendingIntent)
    }

    private fun setUpSettingsButton(context: Context, remoteViews: RemoteViews, widgetId: Int) {
        val settingsPendingIntent = PendingIntent.getActivity(context, 0, router.createWidgetConfigurationIntent(context, widgetId), 0)
        remoteViews.setOnClickPendingIntent(R.id.widget_settingsButton, settingsPendingIntent)
    }

    /**
     * Error states use a separate layout. A backend error keeps refresh enabled, while a
     * logged-out user gets no refresh button and the frame tap opens login.
     */
    fun updateWidgetWithErrorMessage(context: Context, appWidgetManager: AppWidgetManager, widgetId: Int, errorType: WidgetError, throwable: Throwable? = null) {
        val remoteViews = RemoteViews(context.packageName, R.layout.widget_revenue_error)

        when (errorType) {
            WidgetError.BACKEND_ERROR -> {
                val errorMessage = getErrorMessage(context, throwable)
                setUpRefreshButton(context, remoteViews, widgetId)
                remoteViews.setTextViewText(R.id.widget_label, errorMessage)
            }
            WidgetError.USER_LOGGED_OUT -> {
                remoteViews.setTextViewText(R.id.widget_label, context.resources.getString(R.string.widget_error_logged_out))
                remoteViews.setViewVisibility(R.id.widget_refreshButton, View.GONE)
                setUpLoginButton(context, remoteViews)
            }
        }

        appWidgetManager.updateAppWidget(widgetId, remoteViews)
    }

    /**
     * Chooses the no-network message only for NoNetworkException. Any other or null throwable gets
     * the generic backend message.
     */
    private fun getErrorMessage(context: Context, throwable: Throwable?) = context.resources.getString(
            when (throwable?.unwrap()) {
                is NoNetworkException -> R.string.error_no_network
                else -> R.string.widget_error_backend
            }
    )

    private fun Throwable.unwrap(): Throwable {
        return when (this) {
            is NoNetworkException -> this
            else -> this
        }
    }

    /**
     * Uses the maximum width and height from the widget options, in dp. A missing option reads as
     * 0 and falls back to 200 dp, which dpToPx then converts for the pixel fields.
     */
    private fun getWidgetSize(appWidgetManager: AppWidgetManager, widgetId: Int, context: Context): WidgetSize {
        val bundle = appWidgetManager.getAppWidgetOptions(widgetId)
        var width = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH)
        var height = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT)

        if (width == 0) {
            width = 200
        }

        if (height == 0) {
            height = 200
        }

        val widthPx = context.dpToPx(width)
        val heightPx = context.dpToPx(height)
        return WidgetSize(
                widthPx = widthPx,
                widthDp = width,
                heightPx = heightPx,
                heightDp = height
        )
    }

    /**
     * Layout, background and chart settings selected per widget. The whole style is handed to
     * WidgetGraphPresenter, which receives the chart-related flags.
     */
    data class WidgetStyle(
        @DrawableRes
        val backgroundDrawableResId: Int,
        val graphTopOffset: Int,
        @LayoutRes
        val layoutResId: Int,
        @ColorRes
        val legendColorResId: Int,
        val useColumnColorForLines: Boolean,
        val drawHistory: Boolean,
        val drawGraph: Boolean
    )

    /**
     * View ids for one legend row: label text, color dot, value text and the row container toggled
     * between visible and gone.
     */
    data class LabelPack(
        @IdRes val label: Int,
        @IdRes val dot: Int,
        @IdRes val value: Int,
        @IdRes val row: Int
    )

    /**
     * Widget dimensions kept in both units: dp for layout thresholds, pixels for bitmap sizes.
     */
    data class WidgetSize(
        val widthPx: Int,
        val widthDp: Int,
        val heightPx: Int,
        val heightDp: Int
    )
}
