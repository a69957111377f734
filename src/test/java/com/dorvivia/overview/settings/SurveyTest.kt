/*
 * Robolectric tests for two survey screens. The first is the app's SurveyActivity: it fetches a
 * survey from the StubServer, and the answers it sends are read back from
 * server.data.surveyAnswers. The second is CallerSurveyActivity, a SurveyBaseActivity subclass
 * that reads its question from the Firebase Realtime Database and writes its answer back there.
 * Each test gets a fresh server, with a PRO plan on the owner account, and tearDown clears the
 * locator's mocks and shuts that server down. Results arrive on other threads, so each check that
 * depends on them polls through AppTestHost.waitUntil, which idles the main looper between tries.
 */
package com.dorvivia.overview.settings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beltenex.common.surveys.SurveyBaseActivity
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.activities.survey.SurveyActivity
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.dorvivia.overview.testing.AppTestHost.OWNER_EMAIL
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.beltenex.common.R as CommonR

/** A caller's survey screen: SurveyBaseActivity on the Realtime Database stand-in (stubs/data/firebase-database.json). */
class CallerSurveyActivity : SurveyBaseActivity() {
    /**
     * Left empty here; openCallerSurvey passes the survey id in the intent under
     * SurveyBaseActivity.EXTRA_SURVEY_ID instead.
     */
    override var surveyId: String = ""
    /**
     * Fixed so the save test can compare the stored "uuid" field with survey.UUID.
     */
    override var UUID: String? = "c1000000-0000-4000-8000-000000000001"
    /**
     * The base class's report callbacks, in the order they were called; the save test expects
     * exactly ["submitted"], the missing-survey test checks only the first entry.
     */
    val reported = mutableListOf<String>()
    override fun reportCancelled() { reported += "cancelled" }
    override fun reportSubmitted() { reported += "submitted" }
    /**
     * finish() is what turns isFinishing true, which the tests wait on or assert.
     */
    override fun finishActivity() = finish()
}

/** The in-app survey (surveys store of the replacement server), and SurveyBaseActivity for callers. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // logInAsOwner refuses an account with no effective plan, so the plan has to be in place
        // before any test logs in.
        server.data.account(OWNER_EMAIL).plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /** The row of the survey's list at [position], scrolled into view. */
    private fun row(survey: SurveyActivity, position: Int): View {
        // scrollToPosition only asks for a layout that runs on the looper; until then
        // findViewHolderForAdapterPosition gives null, hence the polling below.
        val recycler = survey.findViewById<RecyclerView>(R.id.recyclerView)!!
        recycler.scrollToPosition(position)
        var holder: RecyclerView.ViewHolder? = null
        AppTestHost.waitUntil { holder = recycler.findViewHolderForAdapterPosition(position); holder != null }
        // waitUntil returns only once holder is non-null; otherwise it throws AssertionError after
        // its 60 s timeout.
        return holder!!.itemView
    }

    @Test
    fun theSurveysAnswersAreRecorded() {
        val home = AppTestHost.logInAsOwner(server)
        Router(home).openSurvey("app-feedback")
        val survey = AppTestHost.follow(home, SurveyActivity::class.java)
        // The send button being enabled is taken as the sign that the fetched survey has been
        // bound to the list.
        AppTestHost.waitUntil { survey.findViewById<Button>(R.id.sendButton)!!.isEnabled }

        assertEquals("Help us make Overview more useful", row(survey, 0).findViewById<TextView>(R.id.title).text.toString())
        // Rows 1 to 3 hold questions q1 to q3 (row 0 is the title); the love button makes q1's
        // answer true.
        row(survey, 1).findViewById<ImageView>(R.id.loveButton).performClick()
        // Only the boxes labelled Dashboard and Inbox are clicked, and q2 is expected to list them
        // in that order.
        val choices = row(survey, 2).findViewById<LinearLayout>(R.id.choicesLayout)
        (0 until choices.childCount).map { choices.getChildAt(it) as CheckBox }
            .filter { it.text == "Dashboard" || it.text == "Inbox" }.forEach { it.performClick() }
        row(survey, 3).findViewById<EditText>(R.id.answer).setText("Alerts per campaign")
        survey.findViewById<Button>(R.id.sendButton)!!.performClick()

        AppTestHost.waitUntil { survey.isFinishing }
        // server.data is written by server threads, so it is read under its own lock; single()
        // fails if zero or several answers were stored.
        val entry = synchronized(server.data) { server.data.surveyAnswers.single() }.body
        val answers = entry.getAsJsonObject("answers")
        assertEquals(true, answers.getAsJsonObject("q1").get("answer").asBoolean)
        assertEquals(listOf("Dashboard", "Inbox"), answers.getAsJsonObject("q2").getAsJsonArray("answer").map { it.asString })
        assertEquals("Alerts per campaign", answers.getAsJsonObject("q3").get("answer").asString)
        // The in-app survey sends the owner's defaultClientId as uuid and "Android" as platform,
        // whereas the caller survey stores "android".
        assertEquals(server.data.account(OWNER_EMAIL).defaultClientId, entry.get("uuid").asString)
        assertEquals("Android", entry.get("platform").asString)
    }

    @Test
    fun aSurveyThatCouldNotBeFetchedIsFetchedAgainOnRetry() {
        // Removed before the screen opens so its first fetch fails; the value is kept to put back
        // before the retry.
        val appFeedback = server.data.surveys.remove("app-feedback")!!
        val survey = Robolectric.buildActivity(SurveyActivity::class.java,
            SurveyActivity.intent(RuntimeEnvironment.getApplication(), "app-feedback")).setup().visible().get()
        // Safe call because the snackbar views exist only once the failure has been shown.
        AppTestHost.waitUntil { survey.findViewById<TextView>(R.id.snackbar_text)?.text == survey.getString(R.string.survey_could_not_fetch) }

        // Put back under the server's lock before the retry click, so the second fetch finds it.
        synchronized(server.data) { server.data.surveys["app-feedback"] = appFeedback }
        survey.findViewById<Button>(R.id.snackbar_action)!!.performClick()
        AppTestHost.waitUntil { survey.findViewById<Button>(R.id.sendButton)!!.isEnabled }
        // Row 1's description can only come from the refetched survey, so this proves the retry's
        // data was shown.
        assertEquals("Do you like the new dashboard?", row(survey, 1).findViewById<TextView>(R.id.description).text.toString())
    }

    private fun openCallerSurvey(surveyId: String): CallerSurveyActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CallerSurveyActivity::class.java)
            .putExtra(SurveyBaseActivity.EXTRA_SURVEY_ID, surveyId)
        // setup() takes the activity through create, start and resume before visible() attaches
        // it.
        return Robolectric.buildActivity(CallerSurveyActivity::class.java, intent).setup().visible().get()
    }

    /** The answers stored under answers/<surveyId>, read as a caller of the database would. */
    private fun storedAnswers(surveyId: String): Map<*, *> {
        var answers: Map<*, *>? = null
        val listener = object : ValueEventListener {
            // A missing node gives a null value, which is mapped to an empty map, so the wait
            // below still ends.
            override fun onDataChange(snapshot: DataSnapshot) { answers = snapshot.value as? Map<*, *> ?: emptyMap<String, Any>() }
            // A cancelled read leaves answers null, and the wait then fails on its timeout.
            override fun onCancelled(error: DatabaseError) = Unit
        }
        val reference = FirebaseDatabase.getInstance().getReference("answers").child(surveyId)
        reference.addValueEventListener(listener)
        AppTestHost.waitUntil { answers != null }
        // The listener is removed once the first value has arrived, so it does not keep firing
        // into this finished call.
        reference.removeEventListener(listener)
        return answers!!
    }

    @Test
    fun surveyBaseActivityShowsTheStoredQuestionAndSavesTheAnswer() {
        val survey = openCallerSurvey("app-feedback")
        // The survey layout turns visible only after the question has been read from the database.
        AppTestHost.waitUntil { survey.findViewById<View>(CommonR.id.surveyLayout).visibility == View.VISIBLE }
        assertEquals("What would make Overview more useful to you?", survey.findViewById<TextView>(CommonR.id.question).text.toString())

        survey.findViewById<EditText>(CommonR.id.answer).setText("Alerts per campaign")
        survey.findViewById<Button>(CommonR.id.confirm).performClick()

        // Asserted straight after the click, without waiting, so the confirm path has to finish
        // the activity synchronously.
        assertTrue(survey.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(survey).resultCode)
        assertEquals(listOf("submitted"), survey.reported)
        // Exactly one entry is expected under answers/app-feedback; its key is not checked, only
        // its fields.
        val entry = storedAnswers("app-feedback").values.single() as Map<*, *>
        assertEquals(mapOf("answer" to "Alerts per campaign", "uuid" to survey.UUID, "platform" to "android"), entry)
    }

    @Test
    fun surveyBaseActivityCancelsASurveyMissingFromTheDatabase() {
        val survey = openCallerSurvey("no-such-survey")
        AppTestHost.waitUntil { survey.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(survey).resultCode)
        // Only the first report is checked, so a later callback after the cancel would not fail
        // this test.
        assertEquals("cancelled", survey.reported.first())
    }
}
