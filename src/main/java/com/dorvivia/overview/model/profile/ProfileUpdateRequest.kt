/*
 * Holds name and timezone strings plus a nullable home-screen choice.
 */
package com.dorvivia.overview.model.profile

data class ProfileUpdateRequest(
        val lastName: String,
        val firstName: String,
        val timezone: String,
        val defaultHomeScreen: Profile.DefaultHomeScreen?
)
