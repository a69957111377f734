/*
 * Lists two widget failure kinds: a logged-out user and a backend error.
 */
package com.dorvivia.overview.widget

enum class WidgetError {
    USER_LOGGED_OUT, BACKEND_ERROR
}
