/*
 * A filter row that is inflated from a layout into this FrameLayout. Its three properties read and
 * write the child views directly and keep no state of their own. The remove button calls whatever
 * lambda `onRemoveClicked` holds at the moment of the click.
 */
package com.dorvivia.overview.sharedUi.reusable

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorvivia.overview.sharedUi.R

class FilterItemTile @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * These properties require the inflation done in `init`, and that holds for any access after
     * construction.
     */
    var filter: String
        get() = findViewById<TextView>(R.id.groupingsTextView).text.toString()
        set(value) {
            findViewById<TextView>(R.id.groupingsTextView).text = value
        }

    var grouping: String
        get() = findViewById<TextView>(R.id.groupingName).text.toString()
        set(value) {
            findViewById<TextView>(R.id.groupingName).text = value
        }

    // Hidden state keeps the button's space in the layout
    var removeVisible: Boolean
        get() = findViewById<AppCompatImageButton>(R.id.filterRemove).visibility == View.VISIBLE
        set(value) {
            findViewById<AppCompatImageButton>(R.id.filterRemove).visibility =
                    if (value) View.VISIBLE else View.INVISIBLE
        }

    /**
     * The default is a no-op, so clicks before assignment do nothing. The listener looks up this
     * property on each click, so reassigning it later takes effect.
     */
    var onRemoveClicked: () -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.view_filter, this)
        findViewById<AppCompatImageButton>(R.id.filterRemove).setOnClickListener {
            onRemoveClicked()
        }
    }
}
