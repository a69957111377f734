/*
 * Declares an exception type that carries no message, cause or extra fields.
 */
package com.dorvivia.overview.activities.report

class TooManyFiltersException : Exception()
