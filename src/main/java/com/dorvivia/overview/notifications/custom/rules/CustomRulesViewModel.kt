/*
 * Keeps the rule list and errors in LiveData that outlives the fragment's views, starting from an
 * empty list.
 */
package com.dorvivia.overview.notifications.custom.rules

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.beltenex.needle.ApplicationInjected
import com.dorvivia.overview.notifications.custom.rules.recycler.CustomNotificationAdapterItem
import java.util.ArrayList
import java.util.UUID

class CustomRulesViewModel(app: Application) : AndroidViewModel(app), ApplicationInjected {

    val itemsLiveData: MutableLiveData<List<CustomNotificationAdapterItem>> = MutableLiveData()
    val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()

    init {
        itemsLiveData.value = ArrayList()
    }

    fun removeElement(itemId: UUID) {
        // Drops every item whose notification id matches; an unknown id leaves the contents
        // unchanged but still reassigns the value, which notifies observers.
        itemsLiveData.value = itemsLiveData.value?.filter { it.notification.id != itemId }
    }

    fun replaceElement(item: CustomNotificationAdapterItem) {
        // Keeps the list order and replaces every item whose notification id matches.
        itemsLiveData.value = itemsLiveData.value?.map {
            if (it.notification.id == item.notification.id) {
                item
            } else {
                it
            }
        }
    }
}
