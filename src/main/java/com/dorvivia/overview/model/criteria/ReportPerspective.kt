/*
 * Two ways to lay out a report: as a tree or as a table.
 */
package com.dorvivia.overview.model.criteria

enum class ReportPerspective { TREE, TABLE }
