package com.dorvivia.overview.activities.detail

import java.math.BigDecimal

fun BigDecimal.stripTrailingZeroAndScale(): BigDecimal {
    return try {
        // Scale 3 without rounding throws when more digits remain: 1.5 becomes 1.500, while 1.2345
        // stays 1.2345.
        stripTrailingZeros().setScale(3)
    } catch (e: ArithmeticException) {
        stripTrailingZeros()
    }
}
