/*
 * Shows one survey question loaded from the Firebase Realtime Database and stores the typed
 * answer. onCreate reads the survey id from the intent, requires a non-empty UUID from the
 * subclass, shows a progress bar and listens on surveys/<id>. onDataChange then fills in the
 * question and reveals the form, or cancels when no question string exists. Confirm pushes the
 * answer, UUID and platform under answers/<id> and returns RESULT_OK, while cancel returns
 * RESULT_CANCELED. Subclasses supply the id and UUID storage, the reporting hooks and how the
 * screen closes, and onDestroy removes the listener.
 */
package com.beltenex.common.surveys

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import com.beltenex.common.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import timber.log.Timber

abstract class SurveyBaseActivity: AppCompatActivity(), ValueEventListener {
    companion object {
        /**
         * Intent extra key whose string value onCreate reads as the survey id; a missing value
         * gives an empty id.
         */
        val EXTRA_SURVEY_ID = "EXTRA_SURVEY_ID"
        val REQUEST_CODE = 331
    }

    /**
     * Set in onCreate from the intent extra; it names the database child for both the question
     * read and the answers written.
     */
    abstract var surveyId: String
    /**
     * Read once in onCreate, where a null or empty value closes the screen; otherwise it is stored
     * with each submitted answer.
     */
    abstract var UUID: String?

    abstract fun reportCancelled()
    abstract fun reportSubmitted()
    abstract fun finishActivity()

    private var reference: DatabaseReference? = null

    /**
     * The result is set before the subclass closes the screen, so the caller receives
     * RESULT_CANCELED.
     */
    private fun cancel() {
        reportCancelled()
        setResult(Activity.RESULT_CANCELED)
        finishActivity()
    }

    private fun ok() {
        reportSubmitted()
        setResult(Activity.RESULT_OK)
        finishActivity()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        reportCancelled()
        finishActivity()
    }

    override fun onCancelled(e: DatabaseError) {
        Timber.w(e.toException(), "Database Error: ${e.message}")
        finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
            it.title = getString(R.string.survey_title)
        }

        // A missing extra becomes an empty string so the non-null surveyId can still be assigned.
        surveyId = intent.getStringExtra(EXTRA_SURVEY_ID) ?: ""
        reference = FirebaseDatabase.getInstance().reference

        val uuid = UUID
        // Returns before the loading state, the listener and the buttons are set up, so no query
        // is made.
        if (uuid.isNullOrEmpty()){
            finish()
            return
        }

        showLoading()
        val query = reference?.child("surveys")?.child(surveyId)
        // The listener stays registered, so onDataChange runs for the first value and again on
        // each later change until onDestroy removes it.
        query?.addValueEventListener(this@SurveyBaseActivity)

        findViewById<Button>(R.id.confirm).setOnClickListener {
            // push() creates a child with a generated key, so each confirm adds a separate answer
            // instead of overwriting an earlier one.
            val answer = FirebaseDatabase.getInstance().getReference("answers").child(surveyId)
                .push()
            answer.setValue(
                mapOf("answer" to findViewById<EditText>(R.id.answer).text.toString(),
                    "uuid" to UUID,
                    "platform" to "android"))
            ok()
        }

        findViewById<Button>(R.id.cancel).setOnClickListener { cancel() }
    }

    override fun onDataChange(data: DataSnapshot) {
        // A missing question child yields null and takes the cancel branch; a stored value of
        // another type would make this cast throw.
        val question = data.child("question").value as String?
        if (question != null) {
            findViewById<TextView>(R.id.question).text = question
            showContent()
        } else {
            Timber.e("Missing question: $surveyId")
            cancel()
            finishActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Rebuilds the same surveys/<surveyId> path queried in onCreate so the listener added
        // there stops receiving updates.
        reference?.child("surveys")?.child(surveyId)?.removeEventListener(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow enabled in onCreate arrives as android.R.id.home; it reports a cancel but
        // sets no result.
        if (item.getItemId() == android.R.id.home) {
            reportCancelled()
            finishActivity()
        }

        return super.onOptionsItemSelected(item)
    }

    fun showContent() {
        findViewById<ScrollView>(R.id.surveyLayout).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the form's layout space while the progress bar shows.
     */
    fun showLoading() {
        findViewById<ScrollView>(R.id.surveyLayout).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }
}
