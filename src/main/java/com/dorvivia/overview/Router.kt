package com.dorvivia.overview

import android.app.Activity
import android.content.Context

/**
 * The as? cast gives null for a context that isn't an Activity, and never throws.
 */
class Router(override val context: Context) : RouterInterface {

    // Only available when the router was created with an Activity context
    override val activity: Activity?
        get() = context as? Activity
}
