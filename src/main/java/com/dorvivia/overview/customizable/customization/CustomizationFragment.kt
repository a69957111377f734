/*
 * Base for widget-editing fragments: subclasses read the widget's data from the hosting activity's
 * intent and return an updated value, while a job lives from onCreate to onDestroy.
 */
package com.dorvivia.overview.customizable.customization

import android.os.Bundle
import android.support.v4.app.Fragment

import com.beltenex.common.coroutines.JobHolder
import com.dorvivia.overview.customizable.recycler.WidgetData
import com.dorvivia.overview.customizable.store.WidgetRegister

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

abstract class CustomizationFragment<T : WidgetData> : Fragment(), JobHolder {
    override lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = SupervisorJob()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    /**
     * Parsed from JSON once, on first access, so the fragment must be attached to an activity by
     * then.
     */
    val widgetData: T by lazy {
        WidgetRegister.gson.fromJson(
            requireActivity().intent.extras?.getString("INTENT_KEY_EDITED_WIDGET_DATA"),
            WidgetData::class.java
        ) as T
    }

    abstract fun getUpdatedWidgetData(): T
}
