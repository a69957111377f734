/*
 * Exposes a MessageDisplay so implementers can be delegated to for messages.
 */
package com.dorvivia.overview.notifications.inbox

import com.dorvivia.overview.sharedUi.reusable.MessageDisplay

interface HasMessageDisplay {
    val messageDisplay: MessageDisplay
}
