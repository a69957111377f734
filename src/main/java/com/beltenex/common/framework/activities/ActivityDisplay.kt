/*
 * Abstracts the two activity operations callers use: finishing and launching another.
 */
package com.beltenex.common.framework.activities

import android.content.Intent

interface ActivityDisplay {
    fun finish()

    fun startActivity(intent: Intent)
}
