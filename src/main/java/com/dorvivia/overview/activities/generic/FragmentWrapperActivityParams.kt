/*
 * Carries this screen's launch options, namely the page to mark in the bottom navigation and the
 * toolbar title resource; the defaults are the inbox and empty text.
 */
package com.dorvivia.overview.activities.generic

import android.support.annotation.StringRes
import com.dorvivia.overview.R
import com.dorvivia.overview.activities.home.PageDefinition

data class FragmentWrapperActivityParams(val selection:PageDefinition =  PageDefinition.INBOX,
                                         @StringRes val titleResId:Int = R.string.empty_text)
