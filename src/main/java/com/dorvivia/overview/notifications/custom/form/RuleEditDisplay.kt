package com.dorvivia.overview.notifications.custom.form

import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.beltenex.common.views.utils.EnumSpinnerAdapter
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.form.recycler.AddNewCondition
import com.dorvivia.overview.notifications.custom.form.recycler.Condition
import com.dorvivia.overview.notifications.custom.form.recycler.ConditionRecyclerItem
import com.dorvivia.overview.notifications.custom.form.recycler.RuleConditionAdapter
import com.dorvivia.overview.notifications.custom.form.recycler.RuleConditionCallback
import com.dorvivia.overview.notifications.custom.nameResId
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleTimeRange
import com.dorvivia.overview.notifications.model.nameResId
import com.dorvivia.overview.sharedUi.reusable.ExitWithoutSaveDialogPrompt

/**
 * Views of the rule form (custom_rule_edit_activity). The click setters only store callbacks, since
 * the controller sets them before the layout exists; init() wires the views and must follow
 * setContentView.
 */
class RuleEditDisplay(val activity: AppCompatActivity) {

    private var onSaveAndQuitClick: () -> Unit = {}
    private var onCancelClick: () -> Unit = {}
    private var onEntityClick: () -> Unit = {}
    private var adapter: RuleConditionAdapter? = null

    private val toolbar get() = activity.findViewById<Toolbar>(R.id.toolbar)

    fun setOnSaveAndQuitClick(callback: () -> Unit) {
        onSaveAndQuitClick = callback
    }

    fun setOnCancelClick(callback: () -> Unit) {
        onCancelClick = callback
    }

    fun setOnEntityClick(callback: () -> Unit) {
        onEntityClick = callback
    }

    fun init(newRuleForm: Boolean, callback: RuleConditionCallback) {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setTitle(if (newRuleForm) R.string.notification_rule_new else R.string.notification_rule_edit)
        // Set after setSupportActionBar, which installs its own listener, so the save item of
        // rule_edit_menu reaches this display.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.save) onSaveAndQuitClick()
            true
        }
        toolbar.setNavigationOnClickListener { onCancelClick() }
        activity.findViewById<TextView>(R.id.entitiesText).setOnClickListener { onEntityClick() }

        adapter = RuleConditionAdapter(emptyList(), callback)
        activity.findViewById<RecyclerView>(R.id.conditionsRecycler).layoutManager = LinearLayoutManager(activity)
        activity.findViewById<RecyclerView>(R.id.conditionsRecycler).adapter = adapter
    }

    fun setupName(name: String, onChange: (String) -> Unit) {
        val editText = activity.findViewById<EditText>(R.id.ruleNameEditText)
        editText.setText(name)
        // Added after setText, so filling in the initial name reports no change.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onChange(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun setupTimeRange(timeRange: RuleTimeRange, onChange: (RuleTimeRange) -> Unit) {
        activity.findViewById<Spinner>(R.id.timeRangeSpinner)
                .setUpSpinner(RuleTimeRange.values().toList(), timeRange, { it.nameResId }, onChange)
    }

    fun setupGrouping(entityType: EntityType, onChange: (EntityType) -> Unit) {
        activity.findViewById<Spinner>(R.id.groupingSpinner)
                .setUpSpinner(EntityType.values().toList(), entityType, { it.nameResId }, onChange)
    }

    /**
     * An empty list leaves the text empty, so the layout's hint asks for a selection.
     */
    fun showEntitiesName(entities: List<Entity>) {
        activity.findViewById<TextView>(R.id.entitiesText).text = entities.joinToString { it.name }
    }

    /**
     * The add row follows the conditions only while more may be added.
     */
    fun updateConditions(rules: List<Rule>, canAddMore: Boolean) {
        val items: List<ConditionRecyclerItem> = rules.mapIndexed { index, rule -> Condition(rule, index == rules.lastIndex) }
        adapter?.updateItems(if (canAddMore) items + AddNewCondition else items)
    }

    /**
     * The menu is built after onCreate, so a call before that finds no item and the save item keeps
     * its default state.
     */
    fun setSaveEnabled(enabled: Boolean) {
        toolbar.menu.findItem(R.id.save)?.isEnabled = enabled
    }

    fun setLoading(loading: Boolean) {
        activity.findViewById<ProgressBar>(R.id.loader).visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun openConditionEditDialog(rule: Rule?, onSave: (Rule) -> Unit, existingRules: List<Rule>) {
        RuleConditionEditDialog.create(rule, onSave, existingRules)
                .show(activity.supportFragmentManager, "RuleConditionEditDialog")
    }

    /**
     * Discard runs onDiscard; the other button only closes the dialog and keeps the form open.
     */
    fun showFormNotCompletedDialog(onDiscard: () -> Unit) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.notification_rule_not_completed)
                .setPositiveButton(R.string.customize_quit_without_save_discard) { _, _ -> onDiscard() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    fun showSaveOrDiscardDialog(onSave: () -> Unit, onDiscard: () -> Unit) {
        ExitWithoutSaveDialogPrompt.create(cancelAction = onDiscard, confirmAction = onSave)
                .show(activity.supportFragmentManager, "ExitWithoutSaveDialogPrompt")
    }

    /**
     * Shows the value's label selected. Every selection, including the one the spinner reports
     * for that initial value, goes to onChange; the controller ignores unchanged values.
     */
    private fun <T> Spinner.setUpSpinner(items: List<T>, selected: T, labelOf: (T) -> Int, onChange: (T) -> Unit) {
        adapter = EnumSpinnerAdapter(items, context, labelOf, R.layout.view_spinner_layout, R.id.spinnerLayoutText,
                R.layout.view_spinner_simple, R.id.spinnerSimpleText)
        setSelection(items.indexOf(selected).coerceAtLeast(0))
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onChange(items[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }
}
