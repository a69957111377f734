/*
 * Runs the entity picker screen and hands user input to EntitiesSelectorController. On create, it
 * reads EntitiesSelectionActivityParams from a JSON intent extra, seeds the state with the IDs of
 * the entities passed in, and starts a fresh job before calling controller.init. Back, home and
 * the search menu item all go to the controller. The controller ends the screen through
 * finishThis, which sends the params back as JSON in a RESULT_OK intent. The companion's helpers
 * let the launching code read and write that extra with the same key and format.
 */
package com.dorvivia.overview.notifications.custom.entitiesSelector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.NeedleLocator
import com.google.gson.Gson
import com.dorvivia.overview.notifications.R
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.MessageDisplay
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplay
import com.dorvivia.overview.sharedUi.reusable.SnackbarDisplay
import com.dorvivia.overview.sharedUi.searchBar.SearchBar
import com.dorvivia.overview.sharedUi.searchBar.SearchBarPresenter
import com.dorvivia.overview.sharedUi.searchBar.SearchBarVisibilityHelper
import kotlinx.coroutines.Job

class EntitiesSelectionActivity : AppCompatActivity(), EntitiesSelectorContract, ActivityRevelationHelper, MessageErrorDisplay, SearchBarVisibilityHelper {
    override val exists = true
    override val display = EntitiesSelectorDisplay(this)
    override val messageDisplay: MessageDisplay = SnackbarDisplay(this)
    override val errorDisplay: ErrorDisplay = this
    override val searchPresenter = SearchBarPresenter(this, this)

    override val activity: Activity get() = this

    private val gson by NeedleLocator.LazyCachedValue(this, Gson::class.java)

    override var job: Job = Job()

    /**
     * params and state are exposed through EntitiesSelectorContract. State is an immutable data
     * class, so it changes only by assigning a new copy.
     */
    override var params: EntitiesSelectionActivityParams = EntitiesSelectionActivityParams()

    override var state: EntitiesSelectionActivityState = EntitiesSelectionActivityState()

    private val controller = EntitiesSelectorController(this)

    override val searchBar: SearchBar get() = findViewById(R.id.searchBar)

    override fun onBackPressed() {
        controller.quit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.entity_selection_activity)
        initRevelation()

        // A missing intent, missing extra or JSON that parses to null keeps the defaults: CAMPAIGN
        // type, no entities and no limit.
        params = readParamsExtra(intent, gson) ?: params

        // Only the UUIDs are kept, so preselection matches entities by id, not by object equality.
        val preSelectedEntities = params.entities.map { it.id }
        state = EntitiesSelectionActivityState(selected = preSelectedEntities)
        // Each onCreate gets a new job, and onDestroy cancels it, so work for this instance stops
        // with it.
        job = Job()
        controller.init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.entity_search_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> controller.quit()
            R.id.menu_search -> controller.toggleSearch()
        }
        // Returns true even for items not matched above, so every menu selection counts as handled
        // here.
        return true
    }

    // An unauthorised session just closes the selector
    override fun handleUnauthorised() {
        finishAfterUnRevelation()
    }

    override fun finishThis(params: EntitiesSelectionActivityParams) {
        val intent = Intent()
        // Uses the same key and Gson format as readParamsExtra, so the caller can decode the
        // result with it.
        addParamsExtra(intent, gson, params)
        setResult(Activity.RESULT_OK, intent)
        finishAfterUnRevelation()
    }

    companion object {

        /**
         * Request code for starting this activity for a result.
         */
        const val REQUEST_CODE = 40121

        private const val CONTENT_KEY = "params"

        fun addParamsExtra(intent: Intent, gson: Gson, params: EntitiesSelectionActivityParams) {
            intent.putExtra(CONTENT_KEY, gson.toJson(params))
        }

        fun readParamsExtra(intent: Intent?, gson: Gson): EntitiesSelectionActivityParams? {
            return intent?.getStringExtra(CONTENT_KEY)?.let { gson.fromJson(it, EntitiesSelectionActivityParams::class.java) }
        }
    }


}
