/*
 * A line-chart view that draws a series of floats as a stroked polyline, a filled area, or both,
 * and animates each new series into place. updateAndAnimateData scales both series to 0..1, then
 * starts a ValueAnimator that either grows the new values up from the bottom or blends old into
 * new. Each frame turns the values into pixel y-coordinates and stores them in currentData, whose
 * observer invalidates the view so onDraw rebuilds the path. chartTint and style also invalidate
 * on change.
 */
package com.dorvivia.overview.sharedUi.chart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.BounceInterpolator
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.cachedColor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.Delegates

class SimpleChart @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    enum class Style {
        OUTLINE, FILL, OUTLINE_AND_FILL
    }

    companion object {
        private const val ANIMATION_DURATION = 750L
    }

    private var currentData: List<Float> by Delegates.observable(emptyList()) { _, _, _ ->
        invalidate()
    }

    /**
     * Assigning Paint.color also resets the paint's alpha, so the faint fill alpha is saved and
     * put back after recoloring.
     */
    var chartTint by Delegates.observable(context.cachedColor(R.color.dorvivia_chart_default_color)) { _, _, newVal ->
        val fillAlpha = fillPaint.alpha
        fillPaint.color = newVal
        fillPaint.alpha = fillAlpha
        strokePaint.color = newVal
        invalidate()
    }

    /**
     * Copied into strokePaint only once, in init. onDraw also reads it to push the fill's closing
     * edge below the view's bottom.
     */
    var strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

    var style: Style by Delegates.observable(Style.OUTLINE) { _, _, _ ->
        invalidate()
    }

    private val path = Path()
    private val fillPaint = Paint()
    private val strokePaint = Paint()

    /**
     * Replaced by each call to updateAndAnimateData. It stays uninitialized until the first
     * non-empty update, hence the check in clearAnimations.
     */
    private lateinit var animator: ValueAnimator

    private val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    init {
        setWillNotDraw(false)

        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

        fillPaint.apply {
            color = chartTint
            isAntiAlias = true
            style = Paint.Style.FILL
            // The fill uses 24 of 255 alpha, so the area under the line shows as a light tint of
            // chartTint.
            alpha = 24
        }

        strokePaint.apply {
            color = chartTint
            isAntiAlias = true
            strokeWidth = this@SimpleChart.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    private fun animateBetweenSets(old: List<Float>, new: List<Float>) {
        animator = ValueAnimator.ofFloat(0f, 1f)

        val oldToProcess = normalizeOldDataSet(old, new)

        animator.run {
            duration = ANIMATION_DURATION
            interpolator = BounceInterpolator()

            addUpdateListener {
                // The drawable height excludes the top and bottom margin. y = h - value * h puts 1
                // at the top and 0 at the bottom, and onDraw adds the margin. For example, with
                // measuredHeight 104 and margin 2, h is 100, and a value of 0.25 gives y 75, drawn
                // at 77.
                val h = (measuredHeight - margin * 2)
                val ratio = it.animatedValue as Float
                currentData = oldToProcess.mapIndexed { idx, value ->
                    h - value.weightAvg(new[idx], ratio) * h
                }
            }

            start()
        }
    }

    private fun animateFromZeros(new: List<Float>) {
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = ANIMATION_DURATION
            interpolator = BounceInterpolator()

            addUpdateListener {
                val h = (measuredHeight - margin * 2)
                val ratio = it.animatedValue as Float
                // At ratio 0 every point sits at y = h, the bottom, so the line rises from a flat
                // baseline.
                currentData = new.map { value -> h - (value * ratio * h) }
            }

            start()
        }
    }


    /**
     * Linear blend where weight 0 gives this and 1 gives that. For example, 0.2 toward 0.8 at
     * weight 0.5 gives 0.5.
     */
    private fun Float.weightAvg(that: Float, weight: Float) =
        this * (1f - weight) + that * weight


    /**
     * Scales values to 0..1 by min and max, e.g. [2, 4, 6] becomes [0, 0.5, 1]. An empty list is
     * returned as is, and a list whose values are all equal becomes all zeros.
     */
    private fun normalize(dataSet: List<Float>): List<Float> {
        if (dataSet.isEmpty()) {
            return dataSet
        }

        // The non-null assertions hold because the empty case returned above.
        val min = dataSet.minOrNull()!!
        val range = dataSet.maxOrNull()!! - min

        if (range == 0f) {
            return dataSet.map { 0f }
        }

        return dataSet.map { (it - min) / range }
    }

    /**
     * Resamples old to new.size by averaging two clamped neighbouring indices. For old of size 4
     * and new of size 2, index 0 gives (0, -1), clamped to old[0] twice. Index 1 has ratio 0.5 and
     * toFetch 2, which gives the average of old[2] and old[3].
     */
    private fun normalizeOldDataSet(old: List<Float>, new: List<Float>): List<Float> {
        if (old.size == new.size) {
            return old
        }

        return new.mapIndexed { idx, _ ->
            val ratio = idx.toFloat() / new.size
            val toFetch = (old.size * ratio).roundToInt()

            val (first, second) = if (toFetch > ratio) {
                (toFetch) to toFetch + 1
            } else {
                (toFetch) to toFetch - 1
            }

            val one = old[min(max(0, first), old.size - 1)]
            val other = old[min(max(0, second), old.size - 1)]

            listOf(one, other).average().toFloat()
        }
    }

    fun clearAnimations() {
        if (::animator.isInitialized) {
            // Stops further frames. currentData keeps the last frame's values.
            animator.cancel()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)


        // At least two points are required, because the spacing below divides by size - 1.
        if (currentData.isEmpty() || currentData.size == 1) {
            return
        }

        // always try to paint from scratch
        path.reset()

        // For example, with a width of 104, a margin of 2 and 5 points, the points are 25 px
        // apart.
        val widthPerPoint = (measuredWidth - (margin * 2)) / (currentData.size - 1)

        currentData.forEachIndexed { idx, value ->
            val x = idx * widthPerPoint

            if (idx == 0) {
                // Moves the path's start onto the first point so the line does not begin at the
                // origin. The following lineTo is then zero-length.
                path.setLastPoint(x + margin, value + margin)
            }

            path.lineTo(x + margin, value + margin)
        }

        // The stroke is drawn before the closing edges are added, so the outline has no bottom or
        // side lines.
        if (listOf(Style.OUTLINE, Style.OUTLINE_AND_FILL).contains(style)) {
            canvas?.drawPath(path, strokePaint)
        }

        // The closing edges run past the bottom by strokeWidth, so the fill's lower edge falls
        // outside the view.
        path.lineTo(measuredWidth.toFloat(),
            measuredHeight + strokeWidth
        )

        path.lineTo(0f,
            measuredHeight + strokeWidth
        )

        if (listOf(Style.FILL, Style.OUTLINE_AND_FILL).contains(style)) {
            canvas?.drawPath(path, fillPaint)
        }
    }

    /**
     * This method animates from the old data set to a provided new data set. If the old data set is empty, the data
     * goes from zeros to target values. If old data and new data set are not equal in length, the old series is
     * resampled to the length of the new one.
     */
    fun updateAndAnimateData(old: List<Float>, new: List<Float>) {
        // Each series is scaled by its own min and max, so absolute levels are not compared. A
        // flat series becomes all zeros, which draws along the bottom.
        val normalizedOld = normalize(old)
        val normalizedNew = normalize(new)

        // An empty new series leaves the current drawing and any running animation untouched.
        if (normalizedNew.isEmpty()) {
            return
        }

        if (normalizedOld.isEmpty()) {
            animateFromZeros(normalizedNew)
        } else {
            animateBetweenSets(normalizedOld, normalizedNew)
        }
    }
}
