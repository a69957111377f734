/*
 * Declares an Exception subclass with no message or cause, which callers recognize by its type
 * alone.
 */
package com.dorvivia.overview.activities.login

class MfaRequiredException : Exception()
