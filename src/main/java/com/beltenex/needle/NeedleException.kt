/*
 * Unchecked error type for the library, with an optional message.
 */
package com.beltenex.needle

class NeedleException(message: String = "") : RuntimeException(message)
