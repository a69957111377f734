/*
 * Runs the form that creates or edits one custom notification rule. It seeds state from the launch
 * params, binds the display's inputs to state updates, and saves through NotificationsApi or
 * discards. Each edit replaces state with a copy and then resyncs the condition list and the save
 * button. Saving is possible only while state.notificationUpdate is non-null. init() must be
 * called once: it reports the open event, builds the form from params, then fetches limits in the
 * background, which may later re-enable or disable adding conditions.
 */
package com.dorvivia.overview.notifications.custom.form

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.BusinessToggles
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.notifications.api.ApiCustomNotificationsLimits
import com.dorvivia.overview.notifications.api.NotificationsApi
import com.dorvivia.overview.notifications.custom.form.recycler.Condition
import com.dorvivia.overview.notifications.custom.form.recycler.RuleConditionCallback
import com.dorvivia.overview.notifications.model.CustomNotification
import com.dorvivia.overview.notifications.model.CustomNotificationUpdate
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.notifications.model.Rule
import com.dorvivia.overview.notifications.model.RuleTimeRange

/**
 * display, state, params, launch, errorDisplay and finishThis are not declared here; they come
 * from the delegated RuleEditContract.
 */
class RuleEditController(contract: RuleEditContract) :
        RuleEditContract by contract,
        ApplicationInjected,
        RuleConditionCallback {

    private val api: NotificationsApi by NeedleLocator.LazyCachedValue(this, NotificationsApi::class.java)
    private val toggles: BusinessToggles by NeedleLocator.LazyCachedValue(this, BusinessToggles::class.java)
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    init {
        // These click handlers are wired at construction, before init() has loaded any state.
        display.setOnSaveAndQuitClick(::saveAndQuit)
        display.setOnCancelClick(::finishThis)
        display.setOnEntityClick(::selectEntities)
    }

    private fun fetchLimits() {
        launch {
            try {
                // Failures are ignored, so the default limits of 10 rules and 20 entities stay in
                // effect.
                // Awaited before state is read, so edits made while the limits load are kept.
                val customLimits = api.customNotificationLimits().await().toModel()
                state = state.copy(customLimits = customLimits)
                syncRules()
            } catch (ignore: Exception) {
            }
        }
    }

    /**
     * Until fetchLimits succeeds, the default rule limit applies.
     */
    private fun getMaxRulesCount() = state.customLimits?.rulesInNotificationLimit ?: ApiCustomNotificationsLimits.DEFAULT_RULES_IN_NOTIFICATION_LIMIT

    /**
     * An absent customRule means the form creates a new rule; a present one means it edits that
     * rule.
     */
    private val newRuleForm: Boolean get() = params.customRule == null

    private fun initStateWithParam() {
        val customRule = params.customRule
        val entity = params.entity
        if (customRule != null) {
            // An hour count that RuleTimeRange.forHours does not recognise falls back to HOUR.
            val timeRange: RuleTimeRange =
                    RuleTimeRange.forHours(customRule.timeRangeHours) ?: RuleTimeRange.HOUR
            val name = customRule.name
            val entities = customRule.entities
            // The entity type comes from the first entity; an empty entity list keeps the type
            // already in state.
            val entityType = customRule.entities.firstOrNull()?.entityType ?: state.entityType
            val rules = customRule.rules
            state = state.copy(
                name = name,
                entities = entities,
                entityType = entityType,
                rules = rules,
                timeRange = timeRange
            )
        } else if (entity != null) {
            state = state.copy(
                entities = listOf(entity),
                entityType = entity.entityType
            )
        }
    }

    private fun onEditedRule(oldRule: Rule, rule: Rule) {
        val presentRules = state.rules
        // List minus removes only the first element equal to oldRule. Routing through onNewRule
        // then merges the edited rule with any rule that shares its column and relation.
        val rules = presentRules - oldRule
        state = state.copy(rules = rules)
        onNewRule(rule)
    }

    private fun onNewRule(rule: Rule) {
        // Rules are unique per column and relation pair. If a rule with the same pair exists, the
        // new one replaces it in the same position; otherwise it is appended.
        val sameRule = state.rules.find { it.column == rule.column && it.relation == rule.relation }
        val rules = if (sameRule != null) {
            state.rules.map { if (it == sameRule) rule else it }
        } else {
            state.rules + rule
        }
        state = state.copy(rules = rules)
        syncRules()
        syncSaveButton()
    }

    private fun saveAndQuit() {
        // An incomplete form never reaches the API; the dialog's confirm action closes the screen
        // without saving.
        val notificationUpdate = state.notificationUpdate ?: return display.showFormNotCompletedDialog(::finishThis)
        launch {
            try {
                display.setLoading(true)
                // An existing rule id selects update; without one, a new rule is created.
                val ruleId = params.customRule?.id
                if (ruleId != null) {
                    api.updateCustomNotificationRule(ruleId, notificationUpdate)
                } else {
                    api.createCustomNotificationRule(notificationUpdate)
                }
                stats.reportEvent("ua_custom_rule_form_save")
                // The screen closes only on success; on failure the error is shown, the form stays
                // open, and finally clears the loading state.
                finishThis()
            } catch (e: Exception) {
                errorDisplay.handleError(e)
            } finally {
                display.setLoading(false)
            }
        }
    }

    private fun selectEntities() {
        // The selection screen enforces this limit, which is the fetched value or else the
        // default.
        val limit = state.customLimits?.entitiesInNotificationLimit ?: ApiCustomNotificationsLimits.DEFAULT_ENTITIES_IN_NOTIFICATION_LIMIT
        openEntitiesSelectionActivity(state.entities, state.entityType, limit)
    }

    private fun setupForm() {
        syncRules()
        display.setupName(state.name ?: "") {
            state = state.copy(name = it)
            syncSaveButton()
        }
        display.setupTimeRange(state.timeRange) {
            state = state.copy(timeRange = it)
        }
        display.setupGrouping(state.entityType) { entityType: EntityType ->
            if (entityType != state.entityType) {
                state = state.copy(entityType = entityType, entities = emptyList())
                display.showEntitiesName(state.entities)
            }
        }
        display.showEntitiesName(state.entities)
    }

    private fun syncRules() {
        // The second argument allows adding conditions. For example, with a limit of 10, ten rules
        // give false and nine give true.
        display.updateConditions(state.rules, state.rules.size < getMaxRulesCount())
    }

    private fun syncSaveButton() {
        display.setSaveEnabled(state.notificationUpdate != null)
    }


    fun init() {
        if (newRuleForm) {
            stats.reportEvent("ua_custom_rule_form_open_new")
        } else {
            stats.reportEvent("ua_custom_rule_form_open_edit")
        }
        display.init(newRuleForm, this)
        // State must be loaded from params before setupForm, so that the display is filled with
        // the rule's values.
        initStateWithParam()
        setupForm()
        syncSaveButton()
        fetchLimits()
    }

    override fun onAddNewClicked() {
        display.openConditionEditDialog(null, ::onNewRule, state.rules)
    }

    override fun onConditionClick(condition: Condition) {
        display.openConditionEditDialog(condition.rule, { onEditedRule(condition.rule, it) }, state.rules)
    }

    override fun onDelete(condition: Condition) {
        val rules = state.rules - condition.rule
        state = state.copy(rules = rules)
        // Adding is enabled here without consulting getMaxRulesCount.
        display.updateConditions(state.rules, true)
        syncSaveButton()
    }

    /**
     * This turns the original rule into the same shape as state.notificationUpdate so the two can
     * be compared.
     */
    private fun CustomNotification.toUpdate(): CustomNotificationUpdate {
        return CustomNotificationUpdate(name, entities, entityType, timeRangeHours, rules)
    }

    /**
     * This receives the result of the entity selection screen and replaces the whole entity list.
     */
    fun onEntitiesSelected(entities: List<Entity>) {
        state = state.copy(entities = entities)
        display.showEntitiesName(entities)
        syncSaveButton()
    }

    fun quit() {
        val notificationUpdate = state.notificationUpdate
        val isNewRule = params.customRule == null

        // For a new rule the left side is null, so any complete form counts as modified.
        val isModified: Boolean = params.customRule?.toUpdate() != notificationUpdate


        if (notificationUpdate == null) {
            display.showFormNotCompletedDialog {
                finishThis()
                stats.reportEvent("ua_custom_rule_form_discard")
            }
        } else if (!isNewRule && !isModified) {
            finishThis()
        } else {
            display.showSaveOrDiscardDialog(::saveAndQuit) {
                finishThis()
                stats.reportEvent("ua_custom_rule_form_discard")
            }
        }
    }
}
