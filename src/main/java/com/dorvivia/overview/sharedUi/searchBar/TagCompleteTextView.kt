/*
 * Provides a token-entry text field whose tokens are plain strings, each drawn as a TagView with
 * the cached tag background colour. getViewForObject builds each chip and gives it wrap-content
 * LinearLayout params with the same margin on all four sides. Padding and margin sizes are read
 * through ResCache each time a chip is created.
 */
package com.dorvivia.overview.sharedUi.searchBar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.tokenautocomplete.TokenCompleteTextView
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.helpers.ResCache
import com.dorvivia.overview.sharedUi.reusable.TagView

class TagCompleteTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TokenCompleteTextView<String>(context, attrs, defStyleAttr) {

    /**
     * The completion text is ignored, and every default object is the same empty string.
     */
    override fun defaultObject(completionText: String?): String = ""

    override fun getViewForObject(tag: String): View =
            TagView.createTag(context, tag, ResCache.cachedColor(R.color.tag_background_color, context)).apply {
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    val margin = ResCache.cachedPixels(R.dimen.tag_margin, context)
                    val horizontalPadding = ResCache.cachedPixels(R.dimen.tag_hor_padding, context)
                    val verticalPadding = ResCache.cachedPixels(R.dimen.tag_ver_padding, context)
                    // setPadding resolves to the TagView from the outer apply, since LayoutParams
                    // has no such method; only the margins are set on the params.
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                    setMargins(margin, margin, margin, margin)
                    // This assigns the params to the TagView, again through the outer receiver.
                    layoutParams = this
                }
            }
}
