/*
 * Declares an error reporter that can be switched on or off and accepts throwables with context
 * parameters.
 */
package com.dorvivia.overview.core

interface ErrorReporting {
    var reportingEnabled: Boolean

    fun report(t: Throwable?, params: Map<String, Any>)
}
