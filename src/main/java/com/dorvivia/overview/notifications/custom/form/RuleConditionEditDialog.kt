/*
 * Shows a bottom sheet for editing one notification rule condition (a column, a greater-than or
 * less-than relation and a numeric threshold) and passes the finished Rule to a callback on save.
 * create fills the state fields before any view exists. onViewCreated then wires the listeners,
 * copies that state into the views and sets the save button. The spinner, radio buttons, text
 * field and hold-to-repeat step buttons all write into the same fields, and syncSave re-checks
 * whether a Rule can be built. Repeated stepping runs as a coroutine that is cancelled on release
 * and whose job is cancelled in onDismiss.
 */
package com.dorvivia.overview.notifications.custom.form

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.design.widget.BottomSheetDialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Spinner
import com.beltenex.common.coroutines.JobHolder
import com.beltenex.common.views.utils.EnumSpinnerAdapter
import com.dorvivia.overview.model.criteria.ValueType
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.nameResId
import com.dorvivia.overview.notifications.model.Relation
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleColumn
import com.dorvivia.overview.notifications.model.valueType
import com.dorvivia.overview.sharedUi.helpers.cachedColor
import kotlin.math.max
import kotlinx.android.synthetic.main.notification_rule_condition_edit_dialog.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class RuleConditionEditDialog : BottomSheetDialogFragment(), JobHolder {

    override val job: Job = Job()

    /**
     * Starts as a no-op and is replaced in create. It is only called from the save button, and
     * only with a non-null rule.
     */
    private var onSelected: (Rule) -> Unit = {}
    private lateinit var relation: Relation
    /**
     * Null when the text field is empty or does not parse as a number. In that case getRule
     * returns null and saving is disabled.
     */
    private var threshold: Double? = null
    private lateinit var ruleColumn: RuleColumn

    /**
     * Rules on other conditions, without the one being edited. They are used only to lock the
     * relation of a column that already has a rule.
     */
    private lateinit var existingRules: List<Rule>
    private lateinit var availableColumns: List<RuleColumn>

    private fun setupCallbacks() {
        // Applies the relation lock for the starting column before any selection listener exists.
        constraintOnRelation(ruleColumn)

        columnSpinner.setUpSpinner({ it.nameResId }, availableColumns, { ruleColumn ->
            constraintOnRelation(ruleColumn)
            // Only a change of value type resets the threshold. clearThreshold runs the text
            // watcher first, which sets threshold to null, so the assignment to 0 afterwards is
            // what leaves it at 0.
            if (ruleColumn.valueType != this.ruleColumn.valueType) {
                clearThreshold()
                threshold = 0.toDouble()
                setValueType(ruleColumn.valueType)
            }
            // Assigned only after the comparison above, because that comparison needs the previous
            // column.
            this.ruleColumn = ruleColumn
            syncSave()
        })
        // The dialog closes even when getRule returns null, and in that case nothing is delivered.
        saveRuleButton.setOnClickListener {
            getRule()?.let(onSelected)
            dismiss()
        }
        setupThreshold { newValue ->
            this.threshold = newValue
            syncSave()
        }
        // The relation is never null, so changing it cannot change whether a rule can be built,
        // and syncSave is not called.
        radioHigherThan.setOnClickListener {
            relation = Relation.GREATER_THAN
        }
        radioLowerThan.setOnClickListener {
            relation = Relation.LESS_THAN
        }
        thresholdDecreaseButton.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Steps once at once and then keeps repeating until the finger is lifted or
                    // the gesture is cancelled.
                    keepChangingThresholdBy(-5.toDouble())
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    thresholdJob?.cancel()
                }
            }
            // The touch is consumed, so the button gets no click. Repeats stop on ACTION_UP or ACTION_CANCEL.
            true
        }
        // Same as the decrease button, but with a step of +5.
        thresholdIncreaseButton.setOnTouchListener { _, event ->
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    keepChangingThresholdBy(5.toDouble())
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    thresholdJob?.cancel()
                }
            }
            true
        }
    }

    /**
     * labelOf maps each item to a string resource id for its label. The listener reports a
     * selection only when a touch came before it.
     */
    private fun <T> Spinner.setUpSpinner(
        labelOf: (T) -> Int,
        items: List<T>,
        onSelect: (T) -> Unit = {},
        @LayoutRes layout: Int = R.layout.view_spinner_layout,
        @IdRes textId: Int = R.id.spinnerLayoutText
    ): Spinner {
        val listener = object : AdapterView.OnItemSelectedListener, View.OnTouchListener {
            // Only selections made by the user are reported, not programmatic ones
            private var touched = false

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                touched = true
                // Returning false lets the spinner still handle the touch and open its dropdown.
                return false
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (touched) {
                    // The flag is reset after one report. A later setSelection call, such as the
                    // one in showContent, is therefore not passed to onSelect.
                    touched = false
                    onSelect(items[position])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        adapter = EnumSpinnerAdapter(items, context, labelOf, layout, textId,
                R.layout.view_spinner_simple, R.id.spinnerSimpleText)
        onItemSelectedListener = listener
        setOnTouchListener(listener)
        return this
    }

    /**
     * A column can hold at most one rule of each relation. Example: if the column already has a
     * LESS_THAN rule, GREATER_THAN is forced and checked, and both radios are disabled. Only the
     * first matching rule is looked at.
     */
    private fun constraintOnRelation(ruleColumn: RuleColumn) {
        val rulesForColumn = existingRules.filter { it.column == ruleColumn }
        // When the column is free, the radios are enabled again, but the relation and the checked
        // radio are left as they were.
        if (rulesForColumn.isEmpty()) {
            radioHigherThan.isEnabled = true
            radioLowerThan.isEnabled = true
        } else {
            when (rulesForColumn.first().relation) {
                Relation.LESS_THAN -> {
                    relation = Relation.GREATER_THAN
                    radioHigherThan.isChecked = true
                    radioHigherThan.isEnabled = false
                    radioLowerThan.isEnabled = false
                }
                Relation.GREATER_THAN -> {
                    relation = Relation.LESS_THAN
                    radioLowerThan.isChecked = true
                    radioHigherThan.isEnabled = false
                    radioLowerThan.isEnabled = false
                }
                else -> Unit
            }
        }
    }

    private fun setupThreshold(onThresholdChanged: (Double?) -> Unit) {
        thresholdEditText.addTextChangedListener(object : TextWatcher {
            // Runs on every change, including setText from setThreshold and clearThreshold.
            // Example: "12.5" gives 12.5, while "" or "-" gives null.
            override fun afterTextChanged(s: Editable?) {
                onThresholdChanged(s?.toString()?.toDoubleOrNull())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    private fun showContent() {
        when (relation) {
            Relation.LESS_THAN -> {
                radioLowerThan.isChecked = true
            }
            Relation.GREATER_THAN -> {
                radioHigherThan.isChecked = true
            }
            else -> Unit
        }
        // Goes through the text watcher, so threshold is read back from the shown text. A stored
        // 12.7 is shown as "12" and becomes 12.0.
        setThreshold(threshold)

        // create always keeps the current column in availableColumns, so indexOf finds it here.
        columnSpinner.setSelection(availableColumns.indexOf(ruleColumn))
        setValueType(ruleColumn.valueType)
    }

    private fun clearThreshold() {
        thresholdEditText.setText("")
    }

    private fun setThreshold(threshold: Double?) {
        // toInt truncates toward zero and drops the fraction, so 12.7 becomes "12".
        val thresholdString = threshold?.let { it.toInt().toString() } ?: ""
        thresholdEditText.setText(thresholdString)
    }

    private fun setValueType(valueType: ValueType) {
        val icons = when (valueType) {
            ValueType.MONEY -> arrayOf(R.drawable.ic_money, null)
            ValueType.PERCENTAGE -> arrayOf(null, R.drawable.ic_percent)
            else -> arrayOf<Int?>(null, null)
        }.map {
            it?.let {
                requireActivity().getDrawable(it)?.apply {
                    setTint(requireContext().cachedColor(R.color.label_gray))
                    setTintMode(PorterDuff.Mode.SRC_IN)
                }
            }
        }
        thresholdEditText.setCompoundDrawablesWithIntrinsicBounds(icons[0], null, icons[1], null)
    }

    private fun syncSave() {
        saveRuleButton.isEnabled = getRule() != null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_rule_condition_edit_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCallbacks()
        showContent()
        syncSave()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the dialog rather than keeping it open across the pause.
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Stops any repeating threshold step that is still running.
        job.cancel()
        hideKeyboard()
    }

    private fun hideKeyboard() {
        // Nothing is hidden when the activity has no focused view.
        activity?.currentFocus?.let {
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private val inputMethodManager: InputMethodManager?
        get() = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    private var thresholdJob: Job? = null

    private fun getRule(): Rule? = threshold?.let { Rule(ruleColumn, relation, it) }

    /**
     * The first repeat comes 160 ms after the first step. After that the waits shrink by 10 ms
     * each time (150, 140, ...) down to a floor of 20 ms. The loop runs until thresholdJob is
     * cancelled.
     */
    private fun keepChangingThresholdBy(number: Double) {
        changeThresholdBy(number)
        // Cancels any earlier loop, so two loops never step the value at the same time.
        thresholdJob?.cancel()
        thresholdJob = launch {
            var delayTime = 160.toLong()
            delay(delayTime)
            while (true) {
                delayTime = max(20L, delayTime - 10)
                changeThresholdBy(number)
                delay(delayTime)
            }
        }
    }

    private fun changeThresholdBy(number: Double) {
        // A null threshold becomes 0 instead of 0 plus the step, and the result never goes below
        // 0. Examples: 3 - 5 gives 0, and 12 + 5 gives 17. Writing the text updates threshold and
        // the save state through the watcher.
        val newThreshold = max(0.toDouble(), (threshold?.plus(number)) ?: 0.toDouble())
        setThreshold(newThreshold)
    }

    companion object {

        fun create(rule: Rule?, onSelected: (Rule) -> Unit, existingRules: List<Rule>):
                RuleConditionEditDialog {
            return RuleConditionEditDialog().apply {
                this.onSelected = onSelected
                // A new rule starts on the first column with LESS_THAN and no threshold, so save
                // stays disabled until a value is entered.
                this.ruleColumn = rule?.column ?: RuleColumn.values().first()
                this.relation = rule?.relation ?: Relation.LESS_THAN
                this.threshold = rule?.threshold
                // The edited rule must not constrain its own relation
                this.existingRules = rule?.let { existingRules - rule } ?: existingRules
                // A column holding two rules already is offered only when it is the edited one
                this.availableColumns = RuleColumn.values().filter { ruleColumn ->
                    existingRules.filter { it.column == ruleColumn }.size < 2 || ruleColumn == this.ruleColumn
                }
            }
        }
    }
}
