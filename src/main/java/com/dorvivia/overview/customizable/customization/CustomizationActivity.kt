/*
 * Hosts the customization screen for one widget: it reads the widget's data as JSON from the
 * launching intent, shows the fragment created by that widget's provider, and returns the edited
 * data as JSON when the user saves. The save item in the toolbar menu saves immediately. Back and
 * the up arrow both go through checkChangesAndQuit, which compares the original data with the
 * fragment's current edits and prompts before leaving only if they differ. Every exit goes through
 * finishAfterUnRevelation, and a result is set only on the save path.
 */
package com.dorvivia.overview.customizable.customization

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.core.StatsReporter
import com.dorvivia.overview.customizable.R
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.store.WidgetRegister
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.ExitWithoutSaveDialogPrompt
import kotlinx.android.synthetic.main.activity_customization.*

class CustomizationActivity : AppCompatActivity(), ActivityRevelationHelper, ApplicationInjected {

    override val activity: Activity get() = this
    private val stats: StatsReporter by NeedleLocator.LazyCachedValue(this, StatsReporter::class.java)

    // This is parsed once, on first use, from the extra stored under
    // INTENT_KEY_EDITED_WIDGET_DATA, and this unchanged original is what checkChangesAndQuit
    // compares against.
    private val widgetData: WidgetData by lazy {
        WidgetRegister.gson.fromJson(intent.extras?.getString(INTENT_KEY_EDITED_WIDGET_DATA), WidgetData::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customization)
        initRevelation()

        // On recreation the fragment manager restores the existing fragment under FRAGMENT_TAG, so
        // replacing it again would throw away the user's edits.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(
                            R.id.root,
                            widgetData.widgetProvider.createCustomizationFragment(),
                            FRAGMENT_TAG)
                    .commit()
        }

        initToolbar()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        supportActionBar?.title = getString(R.string.customize)

        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.save) {
                stats.reportEvent("ua_c_saveConfiguration")

                saveAndQuit()
            }
            // Returns true for every item, which marks any menu click as handled even when it is
            // not save.
            true
        }
        toolbar.setNavigationOnClickListener { checkChangesAndQuit() }
    }

    override fun onBackPressed() {
        checkChangesAndQuit()
    }

    private fun checkChangesAndQuit() {
        // The comparison uses equals, and if no fragment is found, getEditedWidgetData returns
        // null, which differs from the parsed data and so triggers the prompt.
        if (widgetData != getEditedWidgetData()) {
            // The prompt's discard (cancel) button leaves without the edits; its save (confirm)
            // button saves them before leaving.
            ExitWithoutSaveDialogPrompt.create(
                    cancelAction = { finishAfterUnRevelation() },
                    confirmAction = { saveAndQuit() }
            ).show(supportFragmentManager, "ExitWithoutSaveDialogPrompt")
        } else {
            finishAfterUnRevelation()
        }
    }

    private fun saveAndQuit() {
        setResult(RESULT_OK, Intent().apply {
            putExtra(INTENT_KEY_EDITED_WIDGET_DATA, WidgetRegister.gson.toJson(getEditedWidgetData()))
        })
        finishAfterUnRevelation()
    }

    // Finds the fragment by FRAGMENT_TAG, and the as? cast yields null when the fragment there is
    // not a CustomizationFragment or is absent.
    private fun getEditedWidgetData() =
            (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? CustomizationFragment<*>)?.getUpdatedWidgetData()

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        activity.menuInflater.inflate(R.menu.customization_menu, menu)
        return true
    }

    companion object {
        private const val FRAGMENT_TAG = "FRAGMENT_TAG"
        const val INTENT_KEY_EDITED_WIDGET_DATA = "INTENT_KEY_EDITED_WIDGET_DATA"
        const val REQUEST_CODE = 40128
    }
}
