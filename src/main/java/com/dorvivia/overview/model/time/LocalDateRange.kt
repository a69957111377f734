package com.dorvivia.overview.model.time

import org.threeten.bp.n

/**
 * offsetUnit travels with the dates so converting back to offsets uses the same unit.
 */
data class LocalDateRange(val from: n, val to: n, val offsetUnit: ShiftUnit = ShiftUnit.Day)
