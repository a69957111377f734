/*
 * Builds activity intents that carry their ActivityParams as Gson JSON under the extra key
 * activityParams, and starts activities, some with FLAG_ACTIVITY_CLEAR_TOP. Also converts dp to
 * pixels.
 */
package com.beltenex.common.framework

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import com.beltenex.common.framework.activities.ActivityParams
import com.google.gson.Gson

/**
 * Whoever reads the params back needs the same activityParams key and a Gson able to parse the
 * JSON.
 */
fun <S : Activity> Context.createIntent(params: ActivityParams<S>, cls: Class<S>, gson: Gson): Intent {
    val intent = Intent(this, cls)
    intent.putExtra("activityParams", gson.toJson(params))
    return intent
}

private inline fun <reified S : Activity> createIntent(context: Context, params: ActivityParams<S>, gson: Gson): Intent {
    return Intent(context, S::class.java).apply {
        putExtra("activityParams", gson.toJson(params))
    }
}

/**
 * Uses the horizontal xdpi over DENSITY_DEFAULT, which is 160, and rounds to the nearest value, so
 * 10 dp at an xdpi of 320 gives 20 pixels.
 */
fun Context.dpToPx(dp: Number): Int =
        Math.round(dp.toDouble() * (resources.displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT)).toInt()

private fun <A : Activity> Context.gotoActivity(cls: Class<A>) {
    startActivity(Intent(this, cls))
}

/**
 * Assigning flags replaces any flags set on the intent earlier instead of adding to them.
 */
private inline fun <reified A : Activity> Context.gotoClearTop(params: ActivityParams<A>, gson: Gson) =
        startActivity(createIntent(this, params, gson).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })

private fun <A : Activity> Context.gotoActivityClearTop(cls: Class<A>) {
    startActivity(Intent(this, cls).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
}

private fun <A : Activity> Context.gotoClearTop(cls: Class<A>) {
    startActivity(Intent(this, cls).apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP })
}
