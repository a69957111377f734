/*
 * Runs the login screen: the activity serves as the display, router, error display and user-config
 * contracts that LoginController works with, and passes lifecycle events to it. On creation it
 * sets up the layout and display, then has the controller prefill the last username and clear FCM
 * tokens. On resume it enables the form, on pause it refreshes widgets, and on destroy it removes
 * keyboard toggle listeners.
 */
package com.dorvivia.overview.activities.login

import android.app.Activity
import android.os.Bundle
import com.beltenex.common.framework.activities.ActivityDisplay
import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.UserConfigContract
import com.dorvivia.overview.UserConfigRefresher
import com.dorvivia.overview.activities.fixSharedElementTransitionMemoryLeak
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.sharedUi.helpers.ActivityRevelationHelper
import com.dorvivia.overview.sharedUi.reusable.KeyboardUtils
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplayClass
import com.dorvivia.overview.widget.elements.WidgetRouter

class LoginActivity : BaseActivity(), LoginControllerContract, ActivityDisplay,
        UserConfigContract, ActivityRevelationHelper {

    override val activity: Activity get() = this
    override val userConfigRefresher = UserConfigRefresher(this)
    override val router = Router(this)
    /**
     * handleUnauthorised is overridden here so that it shows the login_error message.
     */
    override val errorDisplay = object : MessageErrorDisplayClass(this) {
        override fun handleUnauthorised() = showErrorMessage(R.string.login_error)
    }

    override val loginDisplay = LoginActivityDisplay(this)
    override val activityDisplay = this
    /**
     * Property initialisers run when the activity is constructed, before onCreate, so these
     * objects receive the activity before its layout exists.
     */
    val controller = LoginController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixSharedElementTransitionMemoryLeak(this)
        initRevelation()
        // This comes before loginDisplay.init and the controller calls so that the views they work
        // with are already inflated.
        setContentView(R.layout.activity_login)
        loginDisplay.init()
        controller.setUsernameToLastOne()
        controller.clearFcmTokens()
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.removeAllKeyboardToggleListeners()
    }

    override fun onPause() {
        super.onPause()
        WidgetRouter().refreshWidgets(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one right after onCreate.
        controller.enableForm()
    }
}
