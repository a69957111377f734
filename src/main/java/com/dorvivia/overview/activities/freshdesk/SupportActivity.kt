/*
 * Hosts the support form screen and serves as its SupportContract, giving the controller the
 * display, the error display and a way to close the screen. When a question is submitted, the
 * display passes the subject, description and email to the controller. The back button, the
 * toolbar up button and the controller all close the screen through the router.
 */
package com.dorvivia.overview.activities.freshdesk

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.beltenex.common.framework.ErrorDisplay
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplayClass

class SupportActivity : BaseActivity(), SupportContract, ActivityRevelationHelper {

    private val router: RouterInterface = Router(this)
    /**
     * When the error display sees an unauthorised error, it sends the user to the login screen.
     */
    override val errorDisplay: ErrorDisplay = object : MessageErrorDisplayClass(activity) {
        override fun handleUnauthorised() {
            router.goToLogin()
        }
    }
    override val display: SupportDisplay = SupportDisplay(this)
    private val controller = SupportController(this)

    /**
     * Property initializers and init blocks run in declaration order, so display must already be
     * set when this callback is assigned. The callback is wired at construction, before onCreate.
     */
    init {
        display.questionAsked = { subject, description, email -> controller.sendQuestion(subject, description, email) }
    }

    override fun finishActivity() = router.finishActivity()

    override val activity: Activity get() = this

    /**
     * Logs the back press as a stats event before closing.
     */
    override fun onBackPressed() {
        stats.reportEvent("nav_c_backpress")
        finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        // Runs after setContentView, so the layout's views exist when the reveal and the
        // controller are set up.
        initRevelation()
        controller.init()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finishActivity() }
    }
}
