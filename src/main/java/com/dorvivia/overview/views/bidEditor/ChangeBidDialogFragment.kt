/*
 * A bottom-sheet dialog that lets the user edit one item's bid by typing or by holding the arrow
 * buttons, checks the value against a per-campaign-type cap, and returns the result through
 * Callback. The fragment must be built with create so that callback and actionableItem are set
 * before onViewCreated reads them. onViewCreated fills the field, wires the listeners and only
 * then turns on validation. Holding an arrow runs a repeating coroutine that is cancelled on
 * release. Each way the bid was edited is recorded and sent with the save event, and pausing the
 * fragment dismisses the dialog.
 */
package com.dorvivia.overview.views.bidEditor

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.stripTrailingZeroAndScale
import com.dorvivia.overview.activities.report.list.ActionableListItem
import com.dorvivia.overview.activities.report.list.CachedAdjustment
import com.dorvivia.overview.activities.report.list.CachedRow
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.model.campaigns.CampaignType
import com.dorvivia.overview.sharedUi.reusable.CurrencyFormatInputFilter
import kotlinx.android.synthetic.main.fragment_dialog_change_bid.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import java.math.BigDecimal

class ChangeBidDialogFragment : BottomSheetDialogFragment(), JobHolder, ApplicationInjected {
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    /**
     * Cancelled in onDismiss.
     */
    override val job = Job()

    /**
     * Assigned only by create; onViewCreated and the button handlers read it without a check, so
     * it must be set before the view is created.
     */
    private lateinit var callback: Callback
    private lateinit var actionableItem: ActionableListItem
    private var updateBidJob: Job? = null
    /**
     * A set, so each source is recorded at most once however many edits occur; HashSet gives no
     * fixed order when it is joined for the save event.
     */
    private var editSources = HashSet<EditSource>()
    /**
     * True while displayBidValue writes the field, so programmatic text changes are not counted as
     * keyboard edits.
     */
    private var settingBidText = false

    /**
     * A no-op until the end of onViewCreated, so text set before then does not run validation.
     */
    private var bidEdited: (String) -> Unit = { /* no-op*/ }

    private val bidEditTextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            bidEdited.invoke(editable.toString())
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Typing one digit gives before=0, count=1 and counts as a keyboard edit; a change
            // that replaces as many characters as it removes does not.
            if (before != count && !settingBidText) {
                editSources.add(EditSource.KEYBOARD)
            }
        }
    }

    companion object {
        private val MAX_ZP_BID = BigDecimal.valueOf(5)
        private val MAX_DSP_BID = BigDecimal.valueOf(50)
        /**
         * Step per arrow tick, for example 1.2 becomes 1.205 on one up tick.
         */
        private val BID_STEP = BigDecimal.valueOf(0.005)

        fun create(actionableItem: ActionableListItem, callback: Callback): ChangeBidDialogFragment {
            val f = ChangeBidDialogFragment()
            f.callback = callback
            f.actionableItem = actionableItem
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_change_bid, container, false)
        return view
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        job.cancel()
    }

    override fun onPause() {
        super.onPause()
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keeps the keyboard hidden when the sheet opens and resizes the window when it does
        // appear.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // A null bid is shown as zero, which displayBidValue renders as an empty field.
        displayBidValue(actionableItem.bidValue ?: BigDecimal.ZERO)

        setupEditTextListeners()
        setupUiCallbacks(callback, actionableItem)
        setupRestoreDefaultBidButton()
        bidEdited = { validateInput(actionableItem) }
    }

    /**
     * Save is disabled first, so every early return leaves it disabled; only the last branch
     * enables it.
     */
    private fun validateInput(actionableItem: ActionableListItem) {
        saveBidButton.isEnabled = false
        val valueText = bidEditText.text.toString()

        if (valueText.isEmpty()) {
            errorText.setText(R.string.error_value_must_be_not_empty)
            return
        }
        try {
            // Only checks that the text parses; for example "1.2.3" throws NumberFormatException
            // and shows the number error.
            BigDecimal.valueOf(valueText.toDouble())
        } catch (e: NumberFormatException) {
            errorText.setText(R.string.error_value_must_be_number)
            return
        }

        // Empty or non-numeric text returns above, so only parsed values reach these checks.
        val bid = getBidValue()
        // compareTo ignores scale, so "0.00" also counts as zero here.
        if (bid.compareTo(BigDecimal.ZERO) == 0) {
            errorText.setText(R.string.error_value_zero)
        } else if (isTooBigValueFor(bid, actionableItem)) {
            errorText.setText(R.string.error_value_too_big)
        } else {
            errorText.text = ""
            saveBidButton.isEnabled = true
        }
    }

    private fun setupRestoreDefaultBidButton() {
        defaultBidButton.visibility = if (getCanRestoreToDefault()) View.VISIBLE else View.GONE
        defaultBidButton.setOnClickListener { callback.onResetToDefault(actionableItem); dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupUiCallbacks(callback: Callback, actionableItem: ActionableListItem) {
        bidIncreaseButton.setOnTouchListener(OnUpDownButtonTouchListener(BID_STEP, actionableItem))
        bidDecreaseButton.setOnTouchListener(OnUpDownButtonTouchListener(-BID_STEP, actionableItem))
        cancelButton.setOnClickListener { stats.reportEvent("bidDialog_a_cancel"); dismiss() }
        saveBidButton.setOnClickListener {
            stats.reportEvent("bidDialog_a_save")
            // For example "KEYBOARD,ARROW_UP" when both were used, or an empty string if nothing
            // was edited.
            val arg = "source" to editSources.joinToString(",")
            stats.reportEvent("ua_save_bid", arg, "value" to bidEditText.text.toString())
            // The raw text is passed on; saveBid parses it again and does nothing if that parse
            // fails.
            saveBid(bidEditText.text.toString(), callback)
        }
    }

    /**
     * Applies one step at once, then repeats after 120, 110, 100 ms and so on, down to a 20 ms
     * floor, while the button is held.
     */
    private fun startBidAutoUpdate(diff: BigDecimal, actionableItem: ActionableListItem) {
        changeCurrentBidBy(diff)
        // Stops any earlier loop so two holds never change the bid at the same time.
        updateBidJob?.cancel()
        // Keeps changing the bid while the button is held, speeding up down to a minimum delay
        updateBidJob = launch {
            var delay = 120L
            var bid = getBidValue()
            // The cap is checked after each step, so going up from 4.995 on a ZERO_PARK row shows
            // 5.0, then 5.005, and then stops; validation then reports the value as too big.
            while (bid > BigDecimal.ZERO && !isTooBigValueFor(bid, actionableItem)) {
                delay(delay)
                delay = Math.max(20, delay - 10)
                bid = changeCurrentBidBy(diff)
            }
        }
    }

    /**
     * If the step would bring the bid to zero or below, the field is left unchanged and ZERO is
     * returned, which ends the hold loop; for example 0.005 minus 0.005 keeps 0.005 on screen.
     */
    private fun changeCurrentBidBy(diff: BigDecimal): BigDecimal {
        val newBid = getBidValue() + diff
        return if (newBid > BigDecimal.ZERO) {
            displayBidValue(newBid)
            newBid
        } else {
            BigDecimal.ZERO
        }
    }


    private fun setupEditTextListeners() {
        bidEditText.filters = arrayOf(CurrencyFormatInputFilter())
        bidEditText.addTextChangedListener(bidEditTextWatcher)
        // Shows a dollar icon at the start of the field only while it has focus.
        bidEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                bidEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                val currencyIcon = IconDrawable(requireContext(), FontAwesomeIcons.fa_dollar)
                        .color(ContextCompat.getColor(requireContext(), R.color.icon))
                        .sizeDp(10)
                bidEditText.setCompoundDrawablesWithIntrinsicBounds(currencyIcon, null, null, null)
            }
        }
    }

    /**
     * Any parse failure is swallowed, so the callback and dismiss run only for a numeric value.
     */
    private fun saveBid(bid: String, callback: Callback) {
        try {
            BigDecimal.valueOf(bid.toDouble())
        } catch (e: Throwable) {
            null
        }?.also {
            callback.onBidChangeConfirm(it)
            dismiss()
        }
    }

    /**
     * Any text that does not parse, including an empty field, counts as zero, so pressing up on an
     * empty field gives 0.005.
     */
    private fun getBidValue(): BigDecimal {
        return try {
            BigDecimal.valueOf(bidEditText.text.toString().toDouble())
        } catch (e: Throwable) {
            BigDecimal.ZERO
        }
    }

    /**
     * Zero is shown as an empty field; any other value puts the cursor at the end of the text.
     */
    private fun displayBidValue(bid: BigDecimal) {
        settingBidText = true
        if (BigDecimal.ZERO.compareTo(bid) != 0) {
            bidEditText.setText(bid.stripTrailingZeroAndScale().toString())
            bidEditText.setSelection(bidEditText.text.length)
        } else {
            bidEditText.setText("")
        }
        settingBidText = false
    }

    private enum class EditSource { ARROW_UP, ARROW_DOWN, KEYBOARD }

    private inner class OnUpDownButtonTouchListener(
            private val diff: BigDecimal,
            private val actionableItem: ActionableListItem) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The sign of diff decides which arrow is reported.
                    val source = when (diff > BigDecimal.ZERO) {
                        true -> EditSource.ARROW_UP
                        else -> EditSource.ARROW_DOWN
                    }
                    editSources.add(source)
                    stats.reportEvent("bidDialog_a_${when (source) {
                        EditSource.ARROW_UP -> "arrowUp"
                        EditSource.ARROW_DOWN -> "arrowDown"
                        else -> ""
                    }}")
                    v?.isPressed = true
                    startBidAutoUpdate(diff, actionableItem)
                    // Consuming ACTION_DOWN makes sure the matching UP or CANCEL reaches this
                    // listener and stops the loop.
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v?.isPressed = false
                    updateBidJob?.cancel()
                    true
                }
                else -> false
            }
        }
    }

    private fun isTooBigValueFor(bid: BigDecimal, actionableItem: ActionableListItem):
            Boolean {
        // Adjustments always use the DSP cap, and a row uses its own campaign type.
        val type = when (actionableItem) {
            is CachedRow -> actionableItem.row.type
            is CachedAdjustment -> CampaignType.DSP
        }
        return when (type) {
            CampaignType.ZERO_PARK -> bid > MAX_ZP_BID
            CampaignType.DSP -> bid > MAX_DSP_BID
            else -> false
        }
    }


    /**
     * A zero or null bid never shows the reset button. Otherwise an adjustment always shows it,
     * and a row shows it only when it is biddable and the root campaign has an external campaign
     * id.
     */
    private fun getCanRestoreToDefault(): Boolean {
        val externalCampaignId = actionableItem
                .criteria
                .filters
                .rootCampaign
                ?.biddableCampaign
                ?.externalCampaignId
        val isBiddable = (actionableItem as? CachedRow)?.row?.isBiddable ?: false
        val isAdjustment = actionableItem is CachedAdjustment
        val isZero = (actionableItem.bidValue ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) == 0

        return when {
            isZero -> false
            externalCampaignId == null || isBiddable.not() -> when {
                isAdjustment -> true
                else -> false
            }
            else -> true
        }
    }

    /**
     * Implemented by the caller of create; both methods are followed by dismiss.
     */
    interface Callback {
        fun onBidChangeConfirm(bid: BigDecimal)
        fun onResetToDefault(item: ActionableListItem)
    }
}
