/*
 * Describes the account screen as properties a controller sets and reads, plus init to prepare the
 * views; the activity's implementation makes profileMembers write-only.
 */
package com.dorvivia.overview.activities.multiAccount

import com.dorvivia.overview.model.profile.Profile
import com.dorvivia.overview.model.profile.ProfileMembers

interface AccountsDisplay {

    var onAccountItemClick: ((Int, Long, Profile.Membership) -> Unit)?

    var emailText: String?

    var memberships: List<Profile.Membership>

    var membershipsSelectedItemPosition: Int

    var nameText: String?

    var profileMembers: List<ProfileMembers.Member>?

    fun init()
}
