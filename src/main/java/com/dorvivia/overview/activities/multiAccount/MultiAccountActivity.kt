/*
 * Hosts the accounts screen. Through MultiAccountControllerContract it gives
 * MultiAccountController a router, an error display that sends unauthorised errors to login, and
 * an AccountsActivityDisplay. onCreate sets the layout before the display's init and the
 * controller's showUserAccounts, because the display finds its views by id in that layout.
 */
package com.dorvivia.overview.activities.multiAccount

import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.dorvivia.overview.R
import com.dorvivia.overview.Router
import com.dorvivia.overview.activities.fixSharedElementTransitionMemoryLeak
import com.dorvivia.overview.baseComponents.BaseActivity
import com.dorvivia.overview.sharedUi.reusable.MessageErrorDisplayClass

class MultiAccountActivity : BaseActivity(), MultiAccountControllerContract {

    override val router = Router(this)

    override val errorDisplay: MessageErrorDisplayClass = object : MessageErrorDisplayClass(this) {
        override fun handleUnauthorised() = router.goToLogin()
    }

    override val userAccountsDisplay: AccountsDisplay = AccountsActivityDisplay(this)

    /**
     * Built when the activity is constructed, with this activity as its contract, before onCreate
     * runs.
     */
    val controller = MultiAccountController(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixSharedElementTransitionMemoryLeak(this)
        setContentView(R.layout.activity_user_accounts)
        userAccountsDisplay.init()
        controller.showUserAccounts()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar)).apply {
            supportActionBar?.setHomeButtonEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            // Up navigation calls finishAfterTransition, so the exit can play a shared element
            // transition.
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finishAfterTransition() }
        }
    }
}
