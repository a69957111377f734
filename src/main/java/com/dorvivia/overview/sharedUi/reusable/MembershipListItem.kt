/*
 * Builds one membership row by inflating its layout into itself. It then shows the given name as
 * text, tints a network icon by whether the membership is active, and shows an owner label only
 * for owners.
 */
package com.dorvivia.overview.sharedUi.reusable

import com.beltenex.common.framework.findView
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.sharedUi.R
import com.dorvivia.overview.sharedUi.DorviviaIcons

class MembershipListItem(context: Context, name: String, owner: Boolean, isActive: Boolean) : LinearLayout(context) {
    val textView: TextView by findView(R.id.text)
    val icon: ImageView by findView(R.id.iconImage)
    val owner: TextView by findView(R.id.owner)

    /**
     * Here owner is the Boolean constructor parameter, not the TextView property of the same name
     * declared above.
     */
    val isOwner: Boolean = owner

    val email: String = name

    val active: Boolean = isActive

    /**
     * Runs after isOwner, email and active are assigned, because Kotlin initializes properties and
     * init blocks in declaration order.
     */
    init {
        init()
    }

    private fun init() {
        // Inflation must come first, since every later step reads a view from the inflated layout.
        setupLayout()
        setIcon()
        setGroupName()
        setOwnerButtonVisibility()
    }

    private fun setGroupName() {
        textView.text = email
    }

    private fun setIcon() {
        val drawable = IconDrawable(context, DorviviaIcons.vu_affiliate_networks)
                .colorRes(if (active) R.color.membership_active else R.color.membership_inactive)
                .sizeDp(14)
        icon.setImageDrawable(drawable)
    }

    private fun setOwnerButtonVisibility() {
        // INVISIBLE keeps the label's space, so the row's layout doesn't shift between owners and
        // non-owners.
        owner.visibility = if (isOwner) View.VISIBLE else View.INVISIBLE
    }

    private fun setupLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_membership_list_item, this)
    }
}
