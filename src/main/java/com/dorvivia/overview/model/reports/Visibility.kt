/*
 * Lists the four visibility states, with ALL as its own constant.
 */
package com.dorvivia.overview.model.reports

enum class Visibility { ACTIVE, ARCHIVED, TRAFFIC, ALL }
