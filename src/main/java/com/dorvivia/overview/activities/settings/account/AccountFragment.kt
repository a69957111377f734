/*
 * This fragment connects an AccountController to its displays. The router and error display come
 * from the host activity. The account display is built lazily from timezones kept in app storage.
 * The controller starts after the display in onViewCreated. It resumes and subscribes to EventBus
 * on resume, unsubscribes on pause, and refetches data on network or refresh events.
 */
package com.dorvivia.overview.activities.settings.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.beltenex.common.framework.ErrorDisplay
import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.dorvivia.overview.R
import com.dorvivia.overview.RouterInterface
import com.dorvivia.overview.baseComponents.BaseFragment
import com.dorvivia.overview.model.EventBusMessageEvent
import com.dorvivia.overview.storage.AppStorage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountFragment : BaseFragment(), AccountControllerContract, ApplicationInjected {

   private val storage by NeedleLocator.LazyCachedValue(this, AppStorage::class.java)

   /**
    * The cast runs on every access, so a host that is not an AccountContract, or a detached
    * fragment, throws here.
    */
   override val router: RouterInterface
      get() = (activity as AccountContract).router
   override val errorDisplay: ErrorDisplay
      get() = (activity as AccountContract).errorDisplay
   override val multiRowInfoDisplay: MultiRowFragmentDisplay = MultiRowFragmentDisplay(this)

   override val accountDisplay: AccountDisplay by lazy {
      // The display receives an empty list when storage holds no timezone list.
      AccountFragmentDisplay(this, storage.storedTimezoneList?.tzList ?: emptyList())
   }

   private val controller = AccountController(this)


   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
      layoutInflater.inflate(R.layout.fragment_account, container, false)

   /**
    * MAIN delivery means fetchData is started on the main thread.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   fun onMessageEvent(event: EventBusMessageEvent) {
      when (event) {
         EventBusMessageEvent.GOT_NETWORK,
         EventBusMessageEvent.REFRESH -> controller.fetchData()
         else -> {
         }
      }
   }

   override fun onPause() {
      super.onPause()
      // Unregistering on pause keeps refresh events from reaching a fragment that is not in the
      // foreground.
      EventBus.getDefault().unregister(this)
   }

   override fun onResume() {
      super.onResume()
      controller.resume()
      EventBus.getDefault().register(this)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)

      // The display is set up before the controller.
      accountDisplay.init()
      controller.init()
   }
}
