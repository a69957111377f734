/*
 * Holds one user's account data and derives the default client, display name, and guest and
 * multi-account flags from it.
 */
package com.dorvivia.overview.model.profile

import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

data class Profile(
    val id: String,
    val lastName: String,
    val firstName: String,
    val role: String?,
    val emailBounced: Boolean,
    val created: ZonedDateTime,
    val timezone: ZoneId,
    val version: Int,
    val email: String?,
    val memberships: List<Membership>,
    val defaultClientId: String,
    val defaultHomeScreen: DefaultHomeScreen?,
    val currency: String
) {

    /**
     * Throws NoSuchElementException when no membership's client has defaultClientId, so
     * memberships must include it.
     */
    val defaultClient: Client get() = memberships.first { it.client.id == defaultClientId }.client

    val screenName: String get() = "$firstName $lastName"

    /**
     * A null role matches neither entry, so it gives false.
     */
    val isGuest: Boolean get() = listOf("DEMO_ACCOUNT", "ROLE_DEMO").contains(role)
    val isMultiAccount: Boolean get() = memberships.size > 1

    enum class DefaultHomeScreen {
        HOME,
        DASHBOARD_CAMPAIGN
    }

    data class Membership(val role: MembershipRole, val client: Client) {
        /**
         * Falls back to a fixed label when the client has no name.
         */
        val name: String get() = client.name ?: "Your own account"
    }


    enum class MembershipRole {
        OWNER, CLIENT
    }
}
