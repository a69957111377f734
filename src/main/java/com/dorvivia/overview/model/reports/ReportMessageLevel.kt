/*
 * Severity levels for a report message; ReportMessage only checks for ERROR.
 */
package com.dorvivia.overview.model.reports

enum class ReportMessageLevel {
  INFO,
  WARN,
  ERROR
}
