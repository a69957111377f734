/*
 * Wraps a list of users, each with contact details and a flag marking an owner.
 */
package com.dorvivia.overview.model.profile

data class ProfileMembers(
        val members: List<Member>
) {

        data class Member(
                val userId: String,
                val firstName: String,
                val lastName: String,
                val email: String,
                val owner: Boolean
        )

}
