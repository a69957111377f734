/*
 * Checks the in-app inbox, custom notification rules and push handling against the stub server.
 * Each test starts a fresh server and gives the owner a PRO plan. Most tests then log in as the
 * owner and drive the inbox page of HomeActivity or the rules list and form; the push tests
 * instead feed messages through Firebase's receiver and the app's messaging service. UI state is
 * reached by polling with AppTestHost.waitUntil. Server state is read under the monitor of
 * server.data through serverInbox and onServer, so each assertion compares what the screens show
 * with the stub data they should reflect.
 */
package com.dorvivia.overview.notifications

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.detail.DetailActivity
import com.dorvivia.overview.activities.generic.FragmentWrapperActivity
import com.dorvivia.overview.activities.home.HomeActivity
import com.dorvivia.overview.activities.home.PageDefinition
import com.dorvivia.overview.activities.home.inbox.InboxAppFragment
import com.dorvivia.overview.notifications.custom.entitiesSelector.EntitiesSelectionActivity
import com.dorvivia.overview.notifications.custom.form.RuleConditionEditDialog
import com.dorvivia.overview.notifications.custom.form.RuleEditActivity
import com.dorvivia.overview.notifications.custom.rules.CustomRulesFragment
import com.dorvivia.overview.notifications.detail.DetailFragment
import com.dorvivia.overview.notifications.inbox.InboxDisplay
import com.dorvivia.overview.notifications.service.CloudMessageService
import com.dorvivia.overview.notifications.service.DismissBroadcastReceiver
import com.dorvivia.overview.stubserver.PlayServicesStandIn
import com.dorvivia.overview.stubserver.StubInboxItem
import com.dorvivia.overview.stubserver.StubPlan
import com.dorvivia.overview.stubserver.StubServer
import com.dorvivia.overview.testing.AppTestHost
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private lateinit var server: StubServer
    /**
     * Id of the client whose inbox and rules these tests work on; its rule limit is set through it
     * below.
     */
    private val client = "c1000000-0000-4000-8000-000000000001"
    /**
     * Looked up on the server at each access, so it reflects the current stub account.
     */
    private val owner get() = server.data.account(AppTestHost.OWNER_EMAIL)

    @Before
    fun setUp() {
        server = AppTestHost.start()
        // Every test needs a paid owner, since a login without a plan is refused.
        owner.plan = StubPlan(code = "PRO", name = "Pro")
    }

    @After
    fun tearDown() = AppTestHost.stop(server)

    /** The owner's notifications in the client the app opens, newest first, as the inbox lists them. */
    private fun serverInbox() = synchronized(server.data) {
        // Only the owner's items for this client, sorted newest first so that index i matches
        // adapter position i + 1.
        server.data.inbox.filter { it.accountId == owner.id && it.clientId == client }.sortedByDescending { it.created }
    }

    /**
     * Runs any read or write of the stub data under the monitor of server.data, as serverInbox
     * does.
     */
    private fun <T> onServer(block: () -> T): T = synchronized(server.data) { block() }

    /**
     * shown defaults to the whole server inbox; a test that expects only a first page passes that
     * count explicitly.
     */
    private fun openInbox(home: HomeActivity, shown: Int = serverInbox().size): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_inbox
        var recycler: RecyclerView? = null
        AppTestHost.waitUntil {
            // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so the
            // inbox page is found by its ordinal.
            val inbox = home.supportFragmentManager
                .findFragmentByTag("android:switcher:${R.id.viewpager}:${PageDefinition.INBOX.ordinal}") as InboxAppFragment?
            recycler = inbox?.view?.findViewById(R.id.recycler)
            // the functional row (mark all read, custom rules), then the items
            recycler?.adapter?.itemCount == 1 + shown
        }
        return recycler!!
    }

    /**
     * RecyclerView binds only rows on screen, so the row is scrolled to and then awaited until its
     * holder exists.
     */
    private fun row(recycler: RecyclerView, position: Int): View {
        recycler.scrollToPosition(position)
        var view: View? = null
        AppTestHost.waitUntil { view = recycler.findViewHolderForAdapterPosition(position)?.itemView; view != null }
        return view!!
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Unlike LoginTest's check, this accepts the text anywhere inside any TextView.
     */
    private fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /** Like AppTestHost.follow, but keeps the controller, to take the activity through pause and resume. */
    private fun <T : Activity> start(from: Activity, cls: Class<T>): ActivityController<T> {
        var next: Intent? = null
        AppTestHost.waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        // Fails at once if the started activity is not of the expected class.
        assertEquals(cls.name, next!!.component?.className)
        // Built from the received intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, next).setup().visible()
    }

    @Test
    fun theInboxListsTheServersItemsAndMarksThemSeenAndRead() {
        val home = AppTestHost.logInAsOwner(server)
        // the badge shows the server's count of unseen items
        AppTestHost.waitUntil { home.navigationDisplay.unseenCount == serverInbox().count { it.seen == null } }
        // Guards against the wait above passing with zero on both sides.
        assertTrue(home.navigationDisplay.unseenCount > 0)

        val recycler = openInbox(home)
        // Position 0 is the functional row, so server item i sits at i + 1.
        val titles = serverInbox().indices.map { row(recycler, it + 1).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(serverInbox().map { it.title }, titles)
        // shown, so seen
        AppTestHost.waitUntil { serverInbox().all { it.seen != null } }

        // At least one item must still be unread, or the mark-all check below would prove nothing.
        assertTrue(serverInbox().any { it.read == null })
        row(recycler, 0).findViewById<View>(R.id.markAllAsRead).performClick()
        AppTestHost.waitUntil { serverInbox().all { it.read != null } }
    }

    @Test
    fun theInboxLoadsTheNextPageAtTheEndOfTheList() {
        onServer {
            // Each of the 60 items is 720000 + it seconds old, so it = 0 is the newest of them and
            // it = 59 the oldest.
            repeat(60) {
                server.data.inbox += StubInboxItem(UUID.randomUUID().toString(), client, owner.id, server.data.now().minusSeconds(3600L * 200 + it),
                    server.data.now(), server.data.now(), null, "Old $it", "Old notification $it", "PAYMENT_SUCCEEDED", mutableMapOf())
            }
        }
        // a page holds 50
        val recycler = openInbox(AppTestHost.logInAsOwner(server), shown = 50)
        // Asking for row 50, the last item of the first page, makes the list fetch the next page.
        row(recycler, 50)
        AppTestHost.waitUntil { recycler.adapter?.itemCount == 1 + serverInbox().size }
        // Once both pages are in, the oldest server item ends the list.
        assertEquals(serverInbox().last().title, row(recycler, serverInbox().size).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun feedbackOnAnItemIsRecordedWithItsComment() {
        val home = AppTestHost.logInAsOwner(server)
        val recycler = openInbox(home)
        // The newest item, shown at row 1, which starts unread.
        val item = serverInbox()[0]
        assertNull(item.read)

        // Useful is recorded on the server as score 5 and also marks the item read.
        row(recycler, 1).findViewById<RadioButton>(R.id.radioUseful).performClick()
        AppTestHost.waitUntil { onServer { item.feedback?.score == 5 && item.read != null } }

        // the snackbar asks for more, and the comment goes to the same item
        val tellMore = home.getString(R.string.feedback_tell_more)
        var action: View? = null
        AppTestHost.waitUntil {
            // The snackbar's action view carries a library id, so it is looked up by name in the
            // app's resources.
            action = home.window.decorView.findViewById(home.resources.getIdentifier("snackbar_action", "id", home.packageName))
            (action as TextView?)?.text?.toString().equals(tellMore, ignoreCase = true)
        }
        action!!.performClick()
        var dialog: InboxDisplay.FeedbackDialog? = null
        AppTestHost.waitUntil {
            // The dialog is added under its class's simple name.
            dialog = home.supportFragmentManager.findFragmentByTag(InboxDisplay.FeedbackDialog::class.java.simpleName) as InboxDisplay.FeedbackDialog?
            dialog?.view != null
        }
        dialog!!.view!!.findViewById<EditText>(R.id.feedbackEditText).setText("Spot on")
        dialog!!.view!!.findViewById<View>(R.id.feedbackSendButton).performClick()
        // The comment lands on the same item, and the score given earlier is kept.
        AppTestHost.waitUntil { onServer { item.feedback?.comment == "Spot on" && item.feedback?.score == 5 } }
    }

    @Test
    fun theDetailShowsAnItemWithItsRuleMarksItReadAndUnread() {
        val home = AppTestHost.logInAsOwner(server)
        val recycler = openInbox(home)
        // Index among the server's items; if no CUSTOM_NOTIFICATION item exists it is -1, and the
        // next line throws.
        val position = serverInbox().indexOfFirst { it.category == "CUSTOM_NOTIFICATION" }
        val item = serverInbox()[position]
        assertNull(item.read)

        // The adapter position is one more than the server index.
        row(recycler, position + 1).performClick()
        val detail = AppTestHost.follow(home, FragmentWrapperActivity::class.java)
        val fragment = detail.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as DetailFragment
        val view = fragment.view!!
        assertEquals(item.title, view.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(item.body, view.findViewById<TextView>(R.id.body).text.toString())
        // Opening the detail is enough to mark the item read on the server.
        AppTestHost.waitUntil { onServer { item.read != null } }
        // the custom rule that fired
        AppTestHost.waitUntil { view.findViewById<View>(R.id.customRuleFrame).visibility == View.VISIBLE && texts(view).contains("ROI watch") }

        val unread = view.findViewById<View>(R.id.unreadButton)
        AppTestHost.waitUntil { unread.visibility == View.VISIBLE }
        unread.performClick()
        // Marking it unread clears read on the server and hides the button.
        AppTestHost.waitUntil { onServer { item.read == null } && unread.visibility == View.GONE }

        // the primary action opens the campaign
        view.findViewById<View>(R.id.actionButton).performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }

    @Test
    fun aRuleIsCreatedForPickedCampaignsThenRefusedAtTheLimitPausedAndDeleted() {
        // With the client's two existing rules, a limit of 3 leaves room for exactly one more.
        server.data.client(client).customNotificationsLimit = 3
        val home = AppTestHost.logInAsOwner(server)
        row(openInbox(home), 0).findViewById<View>(R.id.customRules).performClick()
        // start, unlike follow, keeps the controller, which is needed later to pause and resume
        // the list.
        val listController = start(home, FragmentWrapperActivity::class.java)
        val list = listController.get()
        // The list's action bar title is expected to read count/limit, here 2 of 3.
        val rules = (list.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CustomRulesFragment)
            .view!!.findViewById<RecyclerView>(R.id.rulesRecycler)
        // "create new", then the client's two rules
        AppTestHost.waitUntil { rules.adapter?.itemCount == 3 && list.supportActionBar?.title == "Custom notifications (2/3)" }

        // Row 0 is the create-new row.
        row(rules, 0).performClick()
        val form = AppTestHost.follow(list, RuleEditActivity::class.java)
        form.findViewById<EditText>(R.id.ruleNameEditText).setText("Lead Gen conversions")
        form.findViewById<View>(R.id.entitiesText).performClick()
        val picker = AppTestHost.follow(form, EntitiesSelectionActivity::class.java)
        val entities = picker.findViewById<RecyclerView>(R.id.recycler)
        // the client's campaigns with its DSP campaigns merged in
        AppTestHost.waitUntil { (entities.adapter?.itemCount ?: 0) > 0 }
        // Each picker row is a single TextView holding an entity's name.
        val names = (0 until entities.adapter!!.itemCount).map { (row(entities, it) as TextView).text.toString() }
        assertTrue(names.containsAll(listOf("Social - Lead Gen DE", "Summer Sale Display")))
        row(entities, names.indexOf("Social - Lead Gen DE")).performClick()
        // Back finishes the picker, and its result code and intent are read from its shadow below.
        picker.onBackPressed()
        AppTestHost.waitUntil { picker.isFinishing }
        // Robolectric does not pass the picker's result to the form, so the result code and intent
        // are delivered by hand.
        shadowOf(form).receiveResult(Intent(form, EntitiesSelectionActivity::class.java), shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Social - Lead Gen DE", form.findViewById<TextView>(R.id.entitiesText).text.toString())

        // The first condition row opens RuleConditionEditDialog, where only the threshold is
        // changed.
        row(form.findViewById(R.id.conditionsRecycler), 0).performClick()
        var dialog: RuleConditionEditDialog? = null
        AppTestHost.waitUntil {
            dialog = form.supportFragmentManager.findFragmentByTag("RuleConditionEditDialog") as RuleConditionEditDialog?
            dialog?.view != null
        }
        dialog!!.view!!.findViewById<EditText>(R.id.thresholdEditText).setText("3")
        dialog!!.view!!.findViewById<View>(R.id.saveRuleButton).performClick()
        // performIdentifierAction returns true only if the save item was handled.
        assertTrue(form.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0))
        AppTestHost.waitUntil { form.isFinishing }
        val created = onServer { server.data.customRules.single { it.name == "Lead Gen conversions" } }
        assertEquals(listOf("ca000000-0000-4000-8000-000000000001"), created.entityIds)
        // The column and relation were not touched in the form, and the threshold typed as 3 comes
        // back as the double 3.0.
        assertEquals("VISITS LESS_THAN 3.0", created.conditions.joinToString { "${it.column} ${it.relation} ${it.threshold}" })
        assertEquals("ACTIVE", created.state)

        // back on the list, which now is at the limit
        listController.pause().resume()
        // After the pause and resume just before, the list shows create new plus three rules, and
        // the title reads 3/3.
        AppTestHost.waitUntil { rules.adapter?.itemCount == 4 && list.supportActionBar?.title == "Custom notifications (3/3)" }
        row(rules, 0).performClick()
        // At the limit, create new shows the limit message and starts nothing.
        AppTestHost.waitUntil { shows(list, list.getString(R.string.notifications_rule_limit_reached)) }
        assertNull(shadowOf(list).nextStartedActivity)

        // Rules are found by name in rows 1 to 3, since their order in the list is not asserted.
        val position = (1..3).first { texts(row(rules, it)).contains("Lead Gen conversions") }
        row(rules, position).findViewById<View>(R.id.toggle).performClick()
        // The toggle on an ACTIVE rule pauses it on the server.
        AppTestHost.waitUntil { onServer { created.state == "PAUSED" } }
        row(rules, position).findViewById<View>(R.id.delete).performClick()
        // Deleting removes the rule on the server and brings the list back to create new plus two
        // rules.
        AppTestHost.waitUntil { onServer { server.data.customRules.none { it.id == created.id } } && rules.adapter?.itemCount == 3 }
    }

    @Test
    fun anEditedRuleIsSavedAndAPausedOneResumedOnTheServer() {
        val home = AppTestHost.logInAsOwner(server)
        row(openInbox(home), 0).findViewById<View>(R.id.customRules).performClick()
        val list = AppTestHost.follow(home, FragmentWrapperActivity::class.java)
        val rules = (list.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CustomRulesFragment)
            .view!!.findViewById<RecyclerView>(R.id.rulesRecycler)
        // Create new plus the client's two rules.
        AppTestHost.waitUntil { rules.adapter?.itemCount == 3 }
        val paused = onServer { server.data.customRules.single { it.name == "Checkout conversions" } }
        val edited = onServer { server.data.customRules.single { it.name == "ROI watch" } }

        val pausedRow = (1..2).first { texts(row(rules, it)).contains(paused.name) }
        // Toggling the PAUSED rule makes it ACTIVE again.
        row(rules, pausedRow).findViewById<View>(R.id.toggle).performClick()
        AppTestHost.waitUntil { onServer { paused.state == "ACTIVE" } }

        row(rules, (1..2).first { texts(row(rules, it)).contains(edited.name) }).findViewById<View>(R.id.edit).performClick()
        val form = AppTestHost.follow(list, RuleEditActivity::class.java)
        assertEquals("ROI watch", form.findViewById<EditText>(R.id.ruleNameEditText).text.toString())
        form.findViewById<EditText>(R.id.ruleNameEditText).setText("ROI watch (games)")
        // leaving asks to save or discard; saving keeps the rule's entities and conditions
        form.onBackPressed()
        var prompt: DialogFragment? = null
        AppTestHost.waitUntil {
            // Back with an unsaved change shows the prompt tagged ExitWithoutSaveDialogPrompt, and
            // its save button saves the rule and finishes the form.
            prompt = form.supportFragmentManager.findFragmentByTag("ExitWithoutSaveDialogPrompt") as DialogFragment?
            prompt?.view != null
        }
        prompt!!.view!!.findViewById<View>(R.id.saveButton).performClick()
        AppTestHost.waitUntil { form.isFinishing }
        onServer {
            assertEquals("ROI watch (games)", edited.name)
            // Only the name changed; the two entities and the ROI condition are kept.
            assertEquals(2, edited.entityIds.size)
            assertEquals("ROI LESS_THAN 0.0", edited.conditions.joinToString { "${it.column} ${it.relation} ${it.threshold}" })
        }
    }

    /**
     * Hands a data message to the app as Google Play services does with a high-priority one:
     * Firebase's receiver gets the broadcast and starts the app's messaging service, which handles
     * the message on its own thread, then stops itself; Android then destroys it.
     */
    private fun deliverPush(data: Map<String, String>) {
        val app = RuntimeEnvironment.getApplication()
        val broadcast = Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
        // Each data pair becomes a string extra, which is how the message's data fields reach the
        // receiver.
        data.forEach { (key, value) -> broadcast.putExtra(key, value) }
        // The receiver is called directly, and Robolectric only records the service start it makes
        // instead of running the service.
        FirebaseInstanceIdReceiver().onReceive(app, broadcast)
        val start = shadowOf(app).nextStartedService
        assertEquals(CloudMessageService::class.java.name, start.component?.className)
        // create, then startCommand with no flags and start id 1, as for a first start.
        val service = Robolectric.buildService(CloudMessageService::class.java, start).create().startCommand(0, 1)
        // The service stops itself once its own thread has handled the message, so this wait
        // covers the handling.
        AppTestHost.waitUntil { shadowOf(service.get()).isStoppedBySelf }
        // Destroyed only after it has stopped, in the order the system uses.
        service.destroy()
    }

    /**
     * category!! fails for an item without a category; extras are added last and win over any
     * colliding key.
     */
    private fun push(item: StubInboxItem) =
        mapOf("title" to item.title, "body" to item.body, "category" to item.category!!, "id" to item.id) + item.extras

    @Test
    fun pushesAreShownOnTheirChannelEachOpensItsOwnDetailAndIsCancelledWhenSeen() {
        val home = AppTestHost.logInAsOwner(server)
        // Baseline taken before the pushes, once the badge matches the server.
        val unseen = serverInbox().count { it.seen == null }
        AppTestHost.waitUntil { home.navigationDisplay.unseenCount == unseen }
        val extras = mutableMapOf("campaignId" to "ca000000-0000-4000-8000-000000000002", "campaignName" to "Zeropark Pops - Games")
        // Two new items share the same campaign extras but differ in category.
        val item = StubInboxItem(UUID.randomUUID().toString(), client, owner.id, server.data.now(), null, null, null,
            "First conversion", "Zeropark Pops - Games recorded its first conversion.", "CAMPAIGN_FIRST_CONVERSION", extras)
        val other = StubInboxItem(UUID.randomUUID().toString(), client, owner.id, server.data.now(), null, null, null,
            "ROI below zero", "Zeropark Pops - Games is losing money.", "CAMPAIGN_ROI_BELOW_ZERO", extras)
        // Added to the server's inbox before their pushes, so the reads checked below land on
        // these same objects.
        onServer { server.data.inbox += listOf(item, other) }
        deliverPush(push(item))
        deliverPush(push(other))
        // the open screen hears of them at once
        AppTestHost.waitUntil { home.navigationDisplay.unseenCount == unseen + 2 }

        val manager = home.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Each poll advances the main looper by a second, so notifications posted with a delay get
        // shown; both notifications are tagged with their item's id.
        AppTestHost.waitUntil { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); manager.activeNotifications.count { it.tag in listOf(item.id, other.id) } == 2 }
        fun notification(n: StubInboxItem) = manager.activeNotifications.single { it.tag == n.id }.notification
        val notification = notification(item)
        // A first-conversion item goes to the conversions channel.
        assertEquals("com.dorvivia.notification.conversions", notification.channelId)
        assertEquals(item.title, notification.extras.getString("android.title"))
        // Its only action opens DetailActivity, and dismissing it reaches
        // DismissBroadcastReceiver.
        assertEquals(DetailActivity::class.java.name, shadowOf(notification.actions.single().actionIntent).savedIntent.component?.className)
        assertEquals(DismissBroadcastReceiver.ACTION, shadowOf(notification.deleteIntent).savedIntent.action)

        // a tap opens the notification's own detail, which reads it on the server
        fun tap(n: StubInboxItem): String {
            // A tap is simulated by starting the activity from the saved intent behind the content
            // intent.
            val detail = Robolectric.buildActivity(FragmentWrapperActivity::class.java, shadowOf(notification(n).contentIntent).savedIntent).setup().visible().get()
            val view = (detail.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as DetailFragment).view!!
            return view.findViewById<TextView>(R.id.body).text.toString()
        }
        assertEquals(item.body, tap(item))
        AppTestHost.waitUntil { onServer { item.read != null } }
        // Tapping one notification reads only its own item.
        assertNull(onServer { other.read })
        assertEquals(other.body, tap(other))
        AppTestHost.waitUntil { onServer { other.read != null } }

        // A NOTIFICATION_SEEN push names the item in its tag and cancels that item's notification.
        deliverPush(mapOf("title" to "", "body" to "", "category" to "NOTIFICATION_SEEN", "tag" to item.id))
        AppTestHost.waitUntil { manager.activeNotifications.none { it.tag == item.id } }
    }

    @Test
    fun aPushSeenElsewhereWithinTheDelayIsNeverShown() {
        // An item already on the server, whose notification is not posted at once.
        val item = serverInbox().first { it.category == "OFFER_CAP_NEARLY_REACHED" }
        deliverPush(push(item))
        // The seen push arrives before that delay has run out.
        deliverPush(mapOf("title" to "", "body" to "", "category" to "NOTIFICATION_SEEN", "tag" to item.id))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Six seconds of main-looper time pass the delay, and still nothing was posted.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertTrue(manager.activeNotifications.isEmpty())
    }

    @Test
    fun homeRegistersTheTokenThatPlayServicesGivesTheDevice() {
        // Installed before logging in, so the token that HomeActivity registers comes from
        // PlayServicesStandIn.
        PlayServicesStandIn.install()
        AppTestHost.logInAsOwner(server)
        // the token that Play services holds for the app's current instance (the login screen deletes the one before)
        val current = { PlayServicesStandIn.tokenOf(FirebaseInstanceId.getInstance().id) }
        // Waits until a token exists for the current instance id and the server holds a device
        // with that token.
        AppTestHost.waitUntil { current().let { it != null && onServer { server.data.devices.any { d -> d.token == it } } } }
        // single: exactly one device may be registered.
        val device = onServer { server.data.devices.single() }
        // The device is an Android one, belongs to the owner and reports its OS name in
        // deviceInfo.
        assertEquals(listOf("ANDROID", owner.id, "Android"),
            listOf(device.deviceType, device.accountId, device.deviceInfo.get("osName").asString))
    }
}
