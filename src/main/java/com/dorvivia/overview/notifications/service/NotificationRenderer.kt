/*
 * Picks and calls the renderer for a payload. NOTIFICATION_SEEN and UNKNOWN get none, while every
 * other category goes to GenericRenderer. CloudMessageService also uses countVisiblePerCategory to
 * decide when to drop a category summary.
 */
package com.dorvivia.overview.notifications.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi

import com.dorvivia.overview.notifications.api.categoryId
import com.dorvivia.overview.notifications.model.Category
import com.dorvivia.overview.notifications.model.NotificationPayload
import com.dorvivia.overview.notifications.service.renderers.AbstractRenderer

class NotificationRenderer(private val nManager: NotificationManager) {
    @RequiresApi(23)
    fun countVisiblePerCategory(categoryId: Int) = nManager.activeNotifications
            .filter { it.id == categoryId && !it.tag.isNullOrEmpty() }
            .size

    fun renderCategoryNotification(context: Context, payload: NotificationPayload): Notification? {
        if (Build.VERSION.SDK_INT < 23) return null
        // A summary is built only while at least one tagged notification of this category is
        // visible.
        if (countVisiblePerCategory(payload.categoryId) == 0) {
            return null
        }
        // A null category yields no summary here. renderNotification instead passes null to
        // getRenderer, where it falls to the else branch and gets GenericRenderer.
        return payload.category?.let {
            val renderer = getRenderer(it)
            renderer?.renderCategory(context, payload)
        }
    }

    fun renderNotification(context: Context, payload: NotificationPayload): Notification? {
        val renderer = getRenderer(payload.category)
        return renderer?.renderNotification(context, payload)
    }

    private fun getRenderer(category: Category?): AbstractRenderer? = when (category) {
        Category.NOTIFICATION_SEEN -> null
        Category.UNKNOWN -> null
        else -> GenericRenderer
    }

    internal object GenericRenderer: AbstractRenderer()
}
