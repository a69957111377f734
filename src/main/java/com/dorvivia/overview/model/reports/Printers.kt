/*
 * Formats report values as text. Money, four-decimal money, percentages, grouped whole numbers,
 * month names and hour labels always use US formatting, while day names use the device locale.
 * Each printer is a lambda over one formatter shared by the object, and the init block sets the
 * precision rules before any printer can run.
 */
package com.dorvivia.overview.model.reports

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.threeten.bp.DayOfWeek
import org.threeten.bp.format.TextStyle
import timber.log.Timber

object Printers {
  private val moneyFormatter = NumberFormat.getCurrencyInstance(Locale.US)
  private val moneyFormatter4Precision = NumberFormat.getCurrencyInstance(Locale.US)
  private val percentageFormatter = NumberFormat.getPercentInstance(Locale.US)
  private val bigNumberFormatter = NumberFormat.getIntegerInstance(Locale.US)
  private val monthNameFormatter = SimpleDateFormat("MMMM", Locale.US)
  private val hourFormatter = SimpleDateFormat("h aa", Locale.US)

  val moneyPrinter: (money: Double) -> String = { number -> moneyFormatter.format(number) }
  val moneyPrinter4Precision: (money: Double) -> String = { number -> moneyFormatter4Precision.format(number) }
  /**
   * Input is on a 0 to 100 scale, and the percent formatter multiplies by 100 again, so 12.5
   * prints as "12.5%" with at most two decimals.
   */
  val percentagePrinter: (percentage: Double) -> String = { percentage -> percentageFormatter.format(percentage / 100.0) }
  val bigNumberPrinter: (bigNumber: Long) -> String = { bigNumber -> bigNumberFormatter.format(bigNumber) }

  val monthNamePrinter: (monthNumber: Int) -> String = { monthNumber ->
    val calendar = Calendar.getInstance()
      .apply {
        // monthNumber is 1-based, so 3 sets Calendar.MONTH to 2 and prints "March".
        timeInMillis = 0
        // Pin the day so short months don't roll over into the next one
        set(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.MONTH, monthNumber - 1)
      }

    monthNameFormatter.format(calendar.time)
  }

  val hourPrinter: (hour: Int) -> String = { hour ->
    val calendar = Calendar.getInstance()
      .apply {
        // Takes a 24-hour value, so 13 prints "1 PM" and 0 prints "12 AM".
        timeInMillis = 0
        set(Calendar.HOUR_OF_DAY, hour)
      }

    hourFormatter.format(calendar.time)
  }

  val dayOfWeekPrinter: (dayOfWeek: Int) -> String = { dayOfWeek ->
    try {
      // Valid values run from 1 (Monday) to 7 (Sunday); any other value throws, gets logged and
      // falls back to "Unknown".
      DayOfWeek.of(dayOfWeek).getDisplayName(TextStyle.FULL, Locale.getDefault())
    } catch (e: Exception) {
      Timber.e(e)
      "Unknown"
    }
  }

  init {
    percentageFormatter.maximumFractionDigits = 2
    bigNumberFormatter.maximumFractionDigits = 0
    bigNumberFormatter.isGroupingUsed = true
    moneyFormatter4Precision.minimumFractionDigits = 4
    moneyFormatter4Precision.maximumFractionDigits = 4
  }
}
