package com.beltenex.common.framework.activities

import android.app.Activity
import android.util.Log
import com.google.gson.Gson

/**
 * Denotes that an activity is holding its own parameters, that can be passed from the activity that has launched it
 * Parameters are currently passed as JSON strings through extras bundle
 */
interface HasActivityParams<T : Any> {
    var params: T
    val paramsBundleKey: String
        get() = "activityParams"

    fun loadParamsCls(cls: Class<T>, default: T = params) {
        // Implementers must be Activities, or this cast throws; missing extras or key give null
        // input.
        val input = this.let { it as Activity }.intent.extras?.getString(paramsBundleKey, null)
        Log.d("HasActivityParams", "Loaded with params: $input")

        // Gson returns null for null or empty input, so params fall back to default.
        params = gson.fromJson(input, cls) ?: default
    }

    val gson: Gson
}
