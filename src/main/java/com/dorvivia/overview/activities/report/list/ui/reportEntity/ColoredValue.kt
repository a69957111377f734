/*
 * Three signs a value can have, each tied to the color resource it is drawn with: positive,
 * negative or zero.
 */
package com.dorvivia.overview.activities.report.list.ui.reportEntity

import android.support.annotation.ColorRes
import com.dorvivia.overview.R

enum class ColoredValue(@ColorRes val colorResId: Int) {
    POSITIVE(R.color.dorvivia_campaign_profit_plus),
    NEGATIVE(R.color.dorvivia_campaign_profit_minus),
    ZERO(R.color.dorvivia_campaign_profit_zero)
}
