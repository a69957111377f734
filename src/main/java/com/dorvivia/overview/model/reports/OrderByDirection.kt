/*
 * Two sort directions, asc and desc, with lowercase constant names.
 */
package com.dorvivia.overview.model.reports

enum class OrderByDirection {
    asc,
    desc
}
