/*
 * Carries feature names as plain strings, not as Client.Feature values.
 */
package com.dorvivia.overview.model.profile

data class FeaturesResource(val features: List<String>)
