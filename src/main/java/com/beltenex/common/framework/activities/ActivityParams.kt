package com.beltenex.common.framework.activities

import android.app.Activity

/**
 * Marks data class as an Activity param class
 */
abstract class ActivityParams<T: Activity>
