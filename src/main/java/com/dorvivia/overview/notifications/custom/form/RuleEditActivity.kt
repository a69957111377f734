/*
 * Hosts the rule edit form and acts as RuleEditController's contract, state holder and error
 * display. The controller is built along with the activity and started in onCreate, after the
 * layout, revelation and params are ready. Entity picking leaves through
 * openEntitiesSelectionActivity and returns through onActivityResult, which hands the chosen
 * entities to the controller. Specific error codes become messages on this screen, other errors
 * use MessageErrorDisplay's defaults, and an unauthorised response closes the screen.
 */
package com.dorvivia.overview.notifications.custom.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.WindowManager
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.common.framework.activities.HasActivityParams
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.model.BackendException
import com.dorvivia.overview.model.ErrorCode
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.notifications.custom.entitiesSelector.EntitiesSelectionActivity
import com.dorvivia.overview.notifications.custom.entitiesSelector.EntitiesSelectionActivityParams
import com.dorvivia.overview.notifications.model.Entity
import com.dorvivia.overview.notifications.model.EntityType
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.helpers.addRevelationCoordinates
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.sharedUi.reusable.TouchEventLoggingFrameLayout
import kotlinx.coroutines.Job

class RuleEditActivity : AppCompatActivity(),
        HasActivityParams<RuleEditActivityParams>,
        ApplicationInjected,
        RuleEditContract,
        ActivityRevelationHelper,
        MessageErrorDisplay {

    override val messageDisplay: MessageDisplay = SnackbarDisplay(this)
    override val errorDisplay: ErrorDisplay = this
    override val activity: Activity = this
    /**
     * Replaced in onCreate and cancelled in onDestroy.
     */
    override var job: Job = Job()
    override val gson: Gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)
    /**
     * Empty default, overwritten by loadParamsCls in onCreate.
     */
    override var params: RuleEditActivityParams = RuleEditActivityParams()
    override var state = RuleEditState()
    override val display = RuleEditDisplay(this)

    /**
     * Built when the activity object is constructed, before onCreate; it is started only by init()
     * once layout and params exist.
     */
    val controller = RuleEditController(this)

    override fun finishThis() {
        finishAfterUnRevelation()
    }

    /**
     * ARGUMENT_INVALID shows the backend's own description; the default is named through
     * MessageErrorDisplay explicitly.
     */
    override fun handleBackendError(error: BackendException) {
        when (error.code) {
            ErrorCode.ARGUMENT_INVALID -> showErrorMessage(error.description)
            else -> super<MessageErrorDisplay>.handleBackendError(error)
        }
    }

    override fun handleHttpErrorCode(errorCode: Int, error: Throwable) {
         when (errorCode) {
            // Any 400 is shown as the too-many-rules message, whatever the response body says.
            400 -> showErrorMessage(R.string.notifications_rule_too_many)
             else -> super<MessageErrorDisplay>.handleHttpErrorCode(errorCode, error)
        }
    }

    /**
     * Closes the screen with the un-revelation animation.
     */
    override fun handleUnauthorised() {
        finishThis()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, another code or unreadable params is ignored.
        if (requestCode == EntitiesSelectionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            EntitiesSelectionActivity.readParamsExtra(data, gson)?.let {
                controller.onEntitiesSelected(it.entities)
            }
        }
    }
    
    /**
     * super is not called, so Back alone does not finish the activity; the controller decides.
     */
    override fun onBackPressed() {
        controller.quit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden when the form opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.custom_rule_edit_activity)
        // Runs after setContentView, since it works on the inflated views.
        initRevelation()
        // Loaded before controller.init so the controller sees the passed params, not the empty
        // default.
        loadParamsCls(RuleEditActivityParams::class.java, params)
        job = Job()
        controller.init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        activity.menuInflater.inflate(R.menu.rule_edit_menu, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    /**
     * A null limit is passed on unchanged in the params.
     */
    override fun openEntitiesSelectionActivity(selected: List<Entity>, entityType: EntityType, limit: Int?) {
        val intent = Intent(this, EntitiesSelectionActivity::class.java)
        // The picker's reveal animation starts from coordinates held by the touch-logging layout.
        intent.addRevelationCoordinates(findViewById<TouchEventLoggingFrameLayout>(R.id.touchLoggingLayout).revelationCoordinates)
        EntitiesSelectionActivity.addParamsExtra(intent, gson, EntitiesSelectionActivityParams(entityType, selected, limit))
        // onActivityResult acts only on this request code.
        startActivityForResult(intent, EntitiesSelectionActivity.REQUEST_CODE)
    }

}
