/*
 * Groups balance, effective balance and credit limit as monetary values, and nests an enum naming
 * three sub-account kinds.
 */
package com.dorvivia.overview.model.profile

import com.dorvivia.overview.model.reports.MonetaryReportValue

data class AccountBalance(val balance: MonetaryReportValue,
                          val effectiveBalance: MonetaryReportValue,
                          val creditLimit: MonetaryReportValue
) {
    enum class SubAccount {
        OPERATIONAL,
        REFERRAL,
        DSP
    }
}
