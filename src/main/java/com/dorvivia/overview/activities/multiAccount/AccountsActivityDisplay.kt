/*
 * Implements AccountsDisplay with views looked up by id in the activity's layout: email and name
 * fields, a spinner of memberships, and a list of group members. Memberships feed a
 * SimpleArrayAdapter that the spinner shows. init links spinner selection to onAccountItemClick
 * and maps the selected position back to its membership. Every property finds its view on each
 * access, so the content view must be set before init or any property is used.
 */
package com.dorvivia.overview.activities.multiAccount

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.joanzapata.iconify.IconDrawable
import com.dorvivia.overview.R
import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfileMembers
import com.dorvivia.overview.sharedUi.DorviviaIcons
import com.dorvivia.overview.sharedUi.reusable.MembershipListItem
import com.dorvivia.overview.sharedUi.reusable.SimpleArrayAdapter

class AccountsActivityDisplay(val activity: Activity) : AccountsDisplay {

    override var onAccountItemClick: ((position: Int, id: Long, membership: Profile.Membership) -> Unit)? = null

    private fun setupAccountIcons() {
        val drawable = IconDrawable(activity, DorviviaIcons.vu_account).colorRes(R.color.colorPrimaryDark).sizeRes(R.dimen.group_by_selector_icon_size)
        activity.findViewById<ImageView>(R.id.accountsInfoIcon).setImageDrawable(drawable)
    }

    override var emailText: String?
        get() = activity.findViewById<TextView>(R.id.accountEmail).text.toString()
        set(value) {
            activity.findViewById<TextView>(R.id.accountEmail).text = value
        }

    /**
     * Replaced whole each time memberships is set. It starts empty so the getter and the selection
     * listener have a list before the first assignment.
     */
    private var clientsAdapter = SimpleArrayAdapter<Profile.Membership>(emptyList())

    override var memberships: List<Profile.Membership>
        get() = clientsAdapter.list.map { it.item }
        set(value) {
            // Memberships whose client has no name are dropped, and each kept one gets its index
            // in the filtered list as id. With clients A, null, B, the spinner shows A (id 0) and
            // B (id 1), and the getter returns only those two.
            val namedList = value.filter { it.client.name != null }.mapIndexed { index, membership -> SimpleArrayAdapter.NameWrapper(membership, membership.client.name!!, index.toLong()) }
            clientsAdapter = SimpleArrayAdapter(namedList)
            activity.findViewById<Spinner>(R.id.accountsSpinner).adapter = clientsAdapter
        }

    override var membershipsSelectedItemPosition: Int
        get() {
            return activity.findViewById<Spinner>(R.id.accountsSpinner).selectedItemPosition
        }
        set(value) {
            // Positions at or past the spinner count are ignored; with three entries, position 3
            // is skipped. The count depends on memberships having been set first.
            if (value < activity.findViewById<Spinner>(R.id.accountsSpinner).count) {
                activity.findViewById<Spinner>(R.id.accountsSpinner).setSelection(value)
            }
        }

    override var nameText: String?
        get() {
            return activity.findViewById<TextView>(R.id.accountName).text.toString()
        }
        set(value) {
            activity.findViewById<TextView>(R.id.accountName).text = value
        }

    /**
     * Write-only: reading throws UnsupportedOperationException.
     */
    override var profileMembers: List<ProfileMembers.Member>?
        get() = throw UnsupportedOperationException()
        set(value) {
            // A non-empty list clears and rebuilds the member rows and shows the section. Null or
            // empty hides the section and clears the rows. Clearing first keeps rows from piling
            // up across repeated sets.
            if (value != null && !value.isEmpty()) {
                activity.findViewById<LinearLayout>(R.id.membershipList).removeAllViews()
                activity.findViewById<LinearLayout>(R.id.usersInGroupLayout).visibility = View.VISIBLE
                // Each member becomes a MembershipListItem built from its email and owner flag,
                // with the last argument fixed at false.
                value.map { MembershipListItem(activity, it.email, it.owner, false) }.forEach {
                    activity.findViewById<LinearLayout>(R.id.membershipList).addView(it)
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.usersInGroupLayout).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.membershipList).removeAllViews()
            }

        }

    override fun init() {
        setupAccountIcons()
        // The listener reads clientsAdapter when a selection fires, so it follows later
        // reassignments of memberships.
        activity.findViewById<Spinner>(R.id.accountsSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onAccountItemClick?.invoke(position, id, clientsAdapter.getItem(position).item)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

        }
    }
}
