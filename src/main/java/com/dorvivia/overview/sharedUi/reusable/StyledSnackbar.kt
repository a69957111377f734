/*
 * Builds snackbars from either a string or a string resource and recolors their message text. Both
 * make overloads go through one private builder.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R

class StyledSnackbar {
    companion object {
        fun make(view: View, @StringRes resId: Int, duration: Int): Snackbar {
            return makeSnackbar(view, null, resId, duration)
        }

        fun make(view: View, text: String, duration: Int): Snackbar {
            return makeSnackbar(view, text, null, duration)
        }

        /**
         * Text wins when non-null; otherwise resId is used, and if that is null too,
         * R.string.empty_text is used.
         */
        private fun makeSnackbar(view: View, text: String?, @StringRes resId: Int?, duration: Int): Snackbar {
            val snackbar = if (text != null) Snackbar.make(view, text, duration)
                           else Snackbar.make(view, resId ?: R.string.empty_text, duration)

            // Finds the message TextView by the design library's snackbar_text id and applies the
            // app's snackbar text color.
            snackbar.view.findViewById<TextView>(android.support.design.R.id.snackbar_text).apply {
                setTextColor(ContextCompat.getColor(context, R.color.snackbar_text_color))
            }

            return snackbar
        }
    }
}
