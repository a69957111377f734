/*
 * Renders account usage and balance figures as name/value rows appended to the fragment's
 * accountDataContainer layout. Each public show method sends every field through an addDataRow
 * overload that turns a number into grouped-integer or US-dollar text, or passes a string through.
 * All overloads end in one method that inflates a partial_column row and adds it. Rows only
 * accumulate until removeDetails empties the container, so callers clear it before showing fresh
 * data. Every path reads fragment.view with !!, so calls must come while the fragment has a view.
 */
package com.dorvivia.overview.activities.settings.account

import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dorvivia.overview.R
import com.dorvivia.overview.model.profile.AccountBalance

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlin.Pair

import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.LocalDateTime

import timber.log.Timber

class MultiRowFragmentDisplay(private val fragment: Fragment) : MultiRowInfoDisplay {

    /**
     * Groups thousands with no decimals, e.g. 1234567 becomes "1,234,567".
     */
    private val longFormat = DecimalFormat("#,###")

    /**
     * Fixed to US locale, so 12.5 is shown as "$12.50" whatever the device locale.
     */
    private val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)

    /**
     * A null accountInfo still adds all eight rows with empty values; only the period row is
     * skipped.
     */
    override fun showAccountDetails(accountInfo: AccountInfo?) {
        addDataRow(R.string.account_free_zero_park_events, accountInfo?.freeZeroParkEvents, longFormat)
        addDataRow(R.string.account_billed_events, accountInfo?.billedEvents, longFormat)
        addDataRow(R.string.account_total_events, accountInfo?.totalEvents, longFormat)
        addDataRow(R.string.account_overage_cost, accountInfo?.overageCost, currencyFormat)
        addDataRow(R.string.account_next_issued_plan, accountInfo?.nextIssuedPlanName)
        addDataRow(R.string.account_included_events, accountInfo?.includedEvents, longFormat)
        addDataRow(R.string.account_remaining_events, accountInfo?.remainingEvents, longFormat)
        addDataRow(R.string.account_overage_events, accountInfo?.overageEvents, longFormat)

        // The period row is appended last and only when both the info and its time pair exist;
        // otherwise a warning is logged and no row is added.
        if (accountInfo != null && accountInfo.time != null) {
            setCurrentPeriod(accountInfo.time)
        } else {
            Timber.w("Account has no data about time period")
        }
    }

    override fun showAccountBalance(accountBalance: AccountBalance?) {
        // Each balance amount becomes a Double before currency formatting; any null link in the
        // chain gives an empty value.
        addDataRow(R.string.account_balance, accountBalance?.balance?.value?.toDouble(), currencyFormat)
        addDataRow(R.string.account_credit_limit, accountBalance?.creditLimit?.value?.toDouble(), currencyFormat)
        addDataRow(R.string.account_effective_balance, accountBalance?.effectiveBalance?.value?.toDouble(), currencyFormat)
    }

    private fun setCurrentPeriod(accountPeriod: Pair<LocalDateTime, LocalDateTime>) {
        // Short localized style with a US locale, so the output order does not follow the device
        // locale.
        val shortDateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.US)
        val startDate = shortDateFormatter.format(accountPeriod.first)
        val endDate = shortDateFormatter.format(accountPeriod.second)

        addDataRow(R.string.account_current_period, "$startDate - $endDate")
    }

    /**
     * Clears every row added so far, including rows from both show methods.
     */
    override fun removeDetails() {
        (fragment.view!!.findViewById<View>(R.id.accountDataContainer) as LinearLayout).removeAllViews()
    }

    /**
     * The Long and Double overloads must stay separate so each value keeps its type when passed to
     * the formatter.
     */
    private fun addDataRow(nameResId: Int, value: Long?, format: NumberFormat) {
        var valueText = ""
        if (value != null) {
            valueText = format.format(value) ?: ""
        }
        addDataRow(fragment.resources.getString(nameResId), valueText)
    }

    private fun addDataRow(nameResId: Int, value: Double?, format: NumberFormat) {
        var valueText = ""
        if (value != null) {
            valueText = format.format(value) ?: ""
        }
        addDataRow(fragment.resources.getString(nameResId), valueText)
    }

    /**
     * Plain text rows such as the plan name and the period; null becomes an empty string.
     */
    private fun addDataRow(nameResId: Int, value: String?) {
        addDataRow(fragment.resources.getString(nameResId), value ?: "")
    }

    private fun addDataRow(name: String, value: String?) {
        val accountDataContainer = fragment.view!!.findViewById<View>(R.id.accountDataContainer) as LinearLayout
        // Inflated with attachToRoot false so that it takes the container's layout params, then
        // added explicitly below.
        val newColumn = inflater.inflate(R.layout.partial_column, accountDataContainer, false)

        val columnNameView = newColumn.findViewById<TextView>(R.id.column_name_text_view)
        columnNameView.text = name
        val columnValueView = newColumn.findViewById<TextView>(R.id.column_value_text_view)
        columnValueView.text = value

        (fragment.view!!.findViewById<View>(R.id.accountDataContainer) as LinearLayout).addView(newColumn)
    }

    /**
     * Resolved again from fragment.context on each access rather than cached.
     */
    private val inflater: LayoutInflater
        get() = LayoutInflater.from(fragment.context)
}
