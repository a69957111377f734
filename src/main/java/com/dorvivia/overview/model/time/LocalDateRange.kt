/*
 * Concrete start and end times, plus the unit used to measure offsets.
 */
package com.dorvivia.overview.model.time

import org.threeten.bp.LocalDateTime

data class LocalDateRange(val from: LocalDateTime, val to: LocalDateTime, val offsetUnit: ShiftUnit = ShiftUnit.Day)
