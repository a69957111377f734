/*
 * Carries a single flag telling whether MFA is active.
 */
package com.dorvivia.overview.model.profile

data class MfaState(val mfaActive: Boolean)
