/*
 * Exposes the user's reassignable report time zone, the conversion registration mode and the
 * current date.
 */
package com.dorvivia.overview.client.portal

import com.dorvivia.overview.model.profile.ProfilePreferences
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

interface UserReportPreferencesProvider {
    var timeZone: ZoneId
    val conversionTimeMode: ProfilePreferences.ReportPreferences.ConversionRegistrationTime
    val today: LocalDate
}
