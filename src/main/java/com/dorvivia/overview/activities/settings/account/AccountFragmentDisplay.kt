/*
 * Binds the account settings views inside a fragment's root view to the AccountDisplay interface.
 * init sets the icons and adds click listeners that report a stats event and then call the
 * optional callbacks. It also fills the timezone spinner from the supplied list. Setters look up
 * each view by id on every call and write text or visibility into it, so the fragment's view must
 * exist whenever any member is used. Spinner positions and names are mapped back to zone codes
 * through the same timezones list, and the monthly price gets a raised dollar sign through
 * DollarSpan.
 */
package com.dorvivia.overview.activities.settings.account

import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatSpinner
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.R
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.sharedUi.DorviviaIcons
import com.dorvivia.overview.sharedUi.reusable.CommonArrayAdapter
import com.dorvivia.overview.storage.AppStorage

import java.text.DecimalFormat

import org.threeten.bp.ZoneId

class AccountFragmentDisplay(
        private val fragment: Fragment,
        val timezones: List<AppStorage.StoredTimezoneItem>
) : AccountDisplay, ApplicationInjected {
    /**
     * Caller-assigned callbacks. onTimeZoneChange defaults to a no-op and is always invoked, while
     * the nullable click callbacks are skipped when unset.
     */
    override var onRefresh: () -> Unit = {  }
    override var onTimeZoneChange: (ZoneId) -> Unit = { }
    override var onUserAccountsClick: (() -> Unit)? = null
    override var onRateUsClick: (() -> Unit)? = null
    override var onFeedbackClick: ((x:Int, y:Int) -> Unit)? = null
    override var onLogoutClick: (() -> Unit)? = null

    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)
    /**
     * "#" prints whole units with no decimals, e.g. 49.6 becomes "50".
     */
    private val monthPriceFormat = DecimalFormat("#")
    /**
     * "#0.00" always prints two decimals and at least one integer digit, e.g. 0.5 becomes "0.50".
     */
    private val overagePriceFormat = DecimalFormat("#0.00")

    /**
     * Call only after the fragment's view is created, since every lookup dereferences
     * fragment.view with !!.
     */
    override fun init() {
        setUpAccountIcons()

        fragment.view!!.findViewById<RelativeLayout>(R.id.accountInfo).setOnClickListener {
            stats.reportEvent("ua_c_accountInfo")
            onUserAccountsClick?.invoke()
        }

        fragment.view!!.findViewById<AppCompatButton>(R.id.accountRateUsButton).setOnClickListener {
            stats.reportEvent("ua_c_rateUs")
            onRateUsClick?.invoke()

        }

        fragment.view!!.findViewById<AppCompatButton>(R.id.accountFeedbackButton).setOnClickListener { view ->
            stats.reportEvent("ua_c_contactUs")
            // getLocationInWindow fills this array with the button's left and top in window
            // coordinates.
            val location = IntArray(2)
            view.getLocationInWindow(location)
            // Passes the button's centre, e.g. a 200x80 button at (100, 400) gives (200, 440).
            onFeedbackClick?.invoke(location[0] + view.width / 2, location[1] + view.height / 2)
        }

        fragment.view!!.findViewById<AppCompatButton>(R.id.accountLogoutButton).setOnClickListener {
            stats.reportEvent("ua_c_logout")
            onLogoutClick?.invoke()
        }

        setupTimezoneSpinner()
    }


    /**
     * Hiding uses INVISIBLE rather than GONE, so the loader keeps its layout space.
     */
    override var isLoading: Boolean
        get() = fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility == View.VISIBLE
        set(value) {
            fragment.view!!.findViewById<ProgressBar>(R.id.loader).visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    override fun setAccountEmail(email: String?) {
        fragment.view!!.findViewById<TextView>(R.id.accountEmail).text = email
    }

    override fun setAccountName(firstName: String, secondName: String) {
        fragment.view!!.findViewById<TextView>(R.id.accountName).text = firstName
        fragment.view!!.findViewById<TextView>(R.id.accountSecondName).text = secondName
    }

    override fun setCurrentClientName(name: String?) {
        fragment.view!!.findViewById<TextView>(R.id.accountInfoName).text = name
    }

    /**
     * Fills the monthly price, then the overage line, then the plan name.
     */
    override fun setSubscriptionPlan(planName: String, monthlyPrice: Double?, overagePrice: Double?) {
        showPrice(monthlyPrice)
        showOverageInfo(overagePrice)
        setSubscriptionPlanName(planName)
    }

    override fun setSubscriptionPlanName(name: String) {
        fragment.view!!.findViewById<TextView>(R.id.subscription_plan_text_view).text = name
    }

    override fun showClientSelector(show: Boolean) {
        fragment.view!!.findViewById<RelativeLayout>(R.id.accountInfo).visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showSubscriptionInfo(show: Boolean) {
        fragment.view!!.findViewById<FrameLayout>(R.id.account_subscription_frame).visibility = if (show) View.VISIBLE else View.GONE
    }

    override var timezone: ZoneId
        get() {
            // The selected item is a display name; the map turns it into a zone code. An empty
            // spinner has no selection and falls back to the system default zone.
            return fragment.view!!.findViewById<AppCompatSpinner>(R.id.timezoneSpinner).selectedItem?.let {
                ZoneId.of(getTimezonesMap()[it])
            } ?: ZoneId.systemDefault()
        }
        set(value) {
            // Uses the first entry whose code equals the zone id. An id that is not in the list
            // leaves the current selection unchanged.
            val index = timezones.indexOfFirst { it.code ==value.id }.takeIf { it != -1 }
            index?.let {
                fragment.view!!.findViewById<AppCompatSpinner>(R.id.timezoneSpinner).setSelection(it)
            }
        }

    /**
     * Names keep the order of timezones, so a spinner position indexes timezones directly.
     */
    private fun getTimezonesList(): List<String> = timezones.map { it.name }

    /**
     * toMap keeps the last code when two entries share a name.
     */
    private fun getTimezonesMap(): Map<String, String> = timezones.map {
        Pair(it.name, it.code)
    }.toMap()

    private fun setUpAccountIcons() {
        val accountsInfoIcon = IconDrawable(fragment.context, DorviviaIcons.vu_account).colorRes(R.color.colorAccentDark).sizeRes(R.dimen.group_by_selector_icon_size)
        val settingsIcon = IconDrawable(fragment.context, DorviviaIcons.vu_settings).colorRes(R.color.icon).sizeRes(R.dimen.group_by_selector_icon_size)
        fragment.view!!.findViewById<ImageView>(R.id.accountsInfoIcon).setImageDrawable(accountsInfoIcon)
        fragment.view!!.findViewById<ImageView>(R.id.account_info_settings_icon).setImageDrawable(settingsIcon)
    }

    /**
     * The adapter and the listener both depend on timezones keeping the same order between
     * building the list and handling a selection.
     */
    private fun setupTimezoneSpinner() {
        val myAdapter = CommonArrayAdapter(getTimezonesList())
        fragment.view!!.findViewById<AppCompatSpinner>(R.id.timezoneSpinner).adapter = myAdapter

        fragment.view!!.findViewById<AppCompatSpinner>(R.id.timezoneSpinner).onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                // Converts the position back to a zone through timezones. The passed position must
                // therefore be valid for that list.
                onTimeZoneChange(ZoneId.of(timezones[position].code))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun showOverageInfo(pricePerThousand: Double?) {
        if (pricePerThousand != null) {
            // A null price instead shows the unknown string.
            val overage: CharSequence = fragment.resources.getText(R.string.overage)
            val overageValue = overagePriceFormat.format(pricePerThousand)

            // The first "$" is a literal dollar sign and "$overageValue" is the template, so 2.5
            // gives "$2.50/1,000 " followed by the overage text.
            fragment.view!!.findViewById<TextView>(R.id.accountOverage).text = "$$overageValue/1,000 $overage"
        } else {
            fragment.view!!.findViewById<TextView>(R.id.accountOverage).setText(R.string.unknown)
        }
    }

    private fun showPrice(monthPrice: Double?) {
        if (monthPrice != null) {
            // Gives a negative offset of 70% of the price text size, which raises the dollar sign.
            // For example, a 40px dimension gives -28.0, truncated to -28.
            val percentOfSize = fragment.resources.getDimension(R.dimen.account_price_text_size) * 0.7 * -1
            val strPriceMonthString = monthPriceFormat.format(monthPrice)
            val strPriceNumberSpan = SpannableString(strPriceMonthString)
            // Draws the digits at twice the TextView's text size.
            strPriceNumberSpan.setSpan(RelativeSizeSpan(2f), 0, strPriceNumberSpan.length, 0)
            val strPriceDollarSpan = SpannableString("$ ")
            // The span covers only the "$", not the space after it. A price of 49 yields "$
            // 49/mo".
            strPriceDollarSpan.setSpan(DollarSpan(percentOfSize.toInt()), 0, 1, 0)
            val builderPrice = SpannableStringBuilder()
            builderPrice.append(strPriceDollarSpan)
            builderPrice.append(strPriceNumberSpan)
            builderPrice.append("/mo")
            fragment.view!!.findViewById<TextView>(R.id.accountPrice).text = builderPrice
        } else {
            fragment.view!!.findViewById<TextView>(R.id.accountPrice).setText(R.string.unknown)

        }
    }

    // Shifts the baseline of the spanned text by the given offset in pixels.
    class DollarSpan(val offset: Int) : MetricAffectingSpan() {
        /**
         * The same shift is applied when measuring and when drawing, so the measured layout
         * matches what is drawn. It adds to any existing shift rather than replacing it.
         */
        override fun updateDrawState(tp: TextPaint) {
            tp.baselineShift += offset
        }

        override fun updateMeasureState(tp: TextPaint) {
            tp.baselineShift += offset
        }
    }
}
