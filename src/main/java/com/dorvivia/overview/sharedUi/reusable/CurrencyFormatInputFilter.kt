package com.dorvivia.overview.sharedUi.reusable

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Lets a text field hold only an amount: digits with at most one decimal point and at most
 * MAX_FRACTION_DIGITS digits after it, e.g. "0.005" or "12.5". An edit that would break this is
 * dropped and the field keeps its text.
 */
class CurrencyFormatInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest)
                .replace(dstart, dend, source.subSequence(start, end).toString())
                .toString()
        // null keeps the edit as typed.
        return if (PATTERN.matcher(result).matches()) null else ""
    }

    companion object {
        /**
         * Bids move in steps of 0.005, so three fraction digits are needed.
         */
        private const val MAX_FRACTION_DIGITS = 3
        private val PATTERN = Pattern.compile("^\\d*(\\.\\d{0,$MAX_FRACTION_DIGITS})?$")
    }
}
