/*
 * Exception that wraps a network failure around its causing throwable.
 */
package com.dorvivia.overview.model

class NetworkException(cause : Throwable) : Exception(cause)
