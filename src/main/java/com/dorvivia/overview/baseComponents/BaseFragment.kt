/*
 * Gives fragments a coroutine Job tied to their view: it is created in onViewCreated and cancelled
 * in onDestroyView, so each recreated view gets a fresh Job.
 */
package com.dorvivia.overview.baseComponents

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import kotlinx.coroutines.Job

abstract class BaseFragment : Fragment(), BaseContract {

    override lateinit var job: Job

    override fun onDestroyView() {
        super.onDestroyView()
        // Skips cancellation if the view was destroyed before a Job was assigned.
        if (this::job.isInitialized) {
            job.cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        job = Job()
    }
}
