package com.beltenex.common.framework

import android.app.Activity

/**
 * A display object that reaches its views through the activity it belongs to.
 */
interface ActivityHolder {
    val activity: Activity
}
