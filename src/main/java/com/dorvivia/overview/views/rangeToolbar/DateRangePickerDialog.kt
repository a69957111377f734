/*
 * Shows a dialog with a calendar for picking a range of days, limited to the past two years up to
 * today, and hands the chosen OffsetDateRange to the Callback when OK is pressed. The range is
 * stored in dateRange as a start plus an exclusive end, one day after the last picked date.
 * onDateRangeChanged turns calendar picks into that form, and showSelection turns it back for the
 * calendar. create must set the callback and range before the dialog is shown. All view work runs
 * in a post after inflation: labels first, then the calendar, then the buttons.
 */
package com.dorvivia.overview.views.rangeToolbar

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener
import com.dorvivia.overview.R
import com.dorvivia.overview.model.time.OffsetDateRange

import java.util.Date

import kotlinx.android.synthetic.main.date_range_picker_dialog.view.*

import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.Period
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class DateRangePickerDialog : DialogFragment() {

    private lateinit var callback: Callback
    private lateinit var dateRange: OffsetDateRange
    /**
     * The MEDIUM localized style formats dates for the device locale.
     */
    private val dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Both calendar limits are fixed in the default zone when the dialog object is built, not when
     * it is shown.
     */
    private var minDate: LocalDate = LocalDate.now().minusYears(2)
    private var maxDate: LocalDate = LocalDate.now()

    interface Callback {
        fun onDateTimeSet(range: OffsetDateRange)
    }

    companion object {
        /**
         * The arguments are set straight into lateinit fields rather than into a Bundle, so they
         * live only in this instance.
         */
        fun create(callback: Callback, dateRange: OffsetDateRange): DateRangePickerDialog {
            return DateRangePickerDialog().apply {
                this.dateRange = dateRange
                this.callback = callback
            }
        }
    }

    /**
     * A dialog that the framework restores, as after a rotation, has no callback or range, so it
     * closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::callback.isInitialized) dismiss()
    }

    /**
     * Expects a non-empty list in date order, because first() throws on an empty one. Picking 3 to
     * 5 March gives from 3 March 00:00 and to 6 March 00:00. The duration label is redrawn from
     * that, and then the day backgrounds.
     */
    private fun onDateRangeChanged(dates: List<CalendarDay>) {
        val from = Instant.ofEpochMilli(dates.first().date.time).atZone(ZoneId.systemDefault()).toLocalDateTime()
        // The end of the range is exclusive, so it lies one day after the last selected date
        val to = Instant.ofEpochMilli(dates.last().date.time).atZone(ZoneId.systemDefault()).toLocalDateTime().plusDays(1)
        dateRange = OffsetDateRange.fromLocalDates(from, to)
        refreshDuration()

        // Clears the previous selection's backgrounds so they don't stay on days that are no
        // longer picked.
        view!!.calendarView.removeDecorators()
        if (dates.size == 1) {
            view!!.calendarView.addDecorator(
                    Decorator(listOf(dates.first()), R.drawable.calendar_selection_single_day, requireContext())
            )
        } else {
            view!!.calendarView.addDecorator(
                    Decorator(listOf(dates.first()), R.drawable.calendar_selection_start, requireContext())
            )
            // With exactly two dates, subList(1, 1) is empty, so only the start and end
            // backgrounds are drawn.
            view!!.calendarView.addDecorator(
                    Decorator(dates.toList().subList(1, dates.size - 1), R.drawable.calendar_selection_middle, requireContext())
            )
            view!!.calendarView.addDecorator(
                    Decorator(listOf(dates.last()), R.drawable.calendar_selection_end, requireContext())
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshDuration() {
        val date = dateRange.toLocalDateRange()
        // Period.between splits the gap into calendar years, months and days. For 1 Jan to 15 Feb
        // it gives 1 month and 14 days, and the label reads the duration text followed by "1
        // month, 14 days". The days part is always kept, even when it is zero.
        val between = Period.between(date.from.toLocalDate(), date.to.toLocalDate())
        // Years and months are left out when they are zero
        view!!.duration.text = getString(R.string.duration) + " " + arrayOf(
                between.years.let { if (it == 0) null else resources.getQuantityText(R.plurals.duration_in_years, it).toString().format(it) },
                between.months.let { if (it == 0) null else resources.getQuantityText(R.plurals.duration_in_months, it).toString().format(it) },
                between.days.let { days ->
                    resources.getQuantityText(R.plurals.duration_in_days, days).toString().format(days)
                }
        ).filterNotNull().joinToString(", ")

        // A range of exactly one day shows a single date. Otherwise the label shows the start and
        // the last included day, which is the exclusive end minus one.
        view!!.dateRangeLabel.text = if (Duration.between(date.from, date.to).toDays() == 1L) {
            dateFormatter.format(date.from)
        } else {
            dateFormatter.format(date.from) + " - " + dateFormatter.format(date.to.minusDays(1))
        }
    }

    private fun setListeners() {
        // If the user picked nothing, the range passed here is still the one given to create.
        view!!.ok.setOnClickListener {
            callback.onDateTimeSet(dateRange)
            dismiss()
        }
        view!!.cancel.setOnClickListener {
            dismiss()
        }
    }

    private fun setupCalendar() {
        view!!.calendarView
                .selectionMode = MaterialCalendarView.SELECTION_MODE_RANGE
        // Fires when a span is completed and sends every day in it.
        view!!.calendarView.setOnRangeSelectedListener(object : OnRangeSelectedListener {
            override fun onRangeSelected(widget: MaterialCalendarView, dates: MutableList<CalendarDay>) {
                onDateRangeChanged(dates)
            }
        })
        // A single tap is treated as a one-day range.
        view!!.calendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                onDateRangeChanged(listOf(date))
            }
        })
        // The limits are converted to Date at the start of their day in the system zone.
        view!!.calendarView.state().edit()
                .setMaximumDate(Date(maxDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                .setMinimumDate(Date(minDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()))
                .commit()

        showSelection()
    }

    private fun showSelection() {
        val from = dateRange.toLocalDateRange().from.toLocalDate()
        // The stored end is exclusive, the calendar shows the last included day
        val to = dateRange.toLocalDateRange().to.toLocalDate().minusDays(1)
        // CalendarDay.from takes a zero-based month, hence monthValue - 1.
        view!!.calendarView.selectRange(
                CalendarDay.from(from.year, from.monthValue - 1, from.dayOfMonth),
                CalendarDay.from(to.year, to.monthValue - 1, to.dayOfMonth)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // post defers the setup until the view is attached, so view!! inside these helpers is not
        // null. showSelection runs only after the calendar listeners are set.
        return inflater.inflate(R.layout.date_range_picker_dialog, container).apply {
            post {
                refreshDuration()
                setupCalendar()
                setListeners()
            }
        }
    }

    /**
     * Paints one fixed drawable behind each day in its list. A lookup uses List.contains, so its
     * cost grows with the number of days.
     */
    private class Decorator(
            val selectedDates: List<CalendarDay>,
            @DrawableRes val backgroundDrawable: Int,
            val context: Context) : DayViewDecorator {

        override fun shouldDecorate(day: CalendarDay?): Boolean {
            return selectedDates.contains(day)
        }

        override fun decorate(facade: DayViewFacade?) {
            facade?.setBackgroundDrawable(context.resources.getDrawable(backgroundDrawable))
        }
    }

}
