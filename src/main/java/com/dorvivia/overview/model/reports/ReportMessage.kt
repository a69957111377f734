/*
 * A report message whose level, code and text may all be null; null fields make both checks false.
 */
package com.dorvivia.overview.model.reports

data class ReportMessage(val level: ReportMessageLevel?, val code: String?, val message: String?) {
  fun isError() = level === ReportMessageLevel.ERROR

  fun isZeroPark() = "ZEROPARK_ERROR" == code
}
