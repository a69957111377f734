// Stand-in for the LaunchDarkly Android client (com.launchdarkly.android.FeatureFlagChangeListener),
// which no registry here serves: the callback LDClient calls when a flag's value changes.
package com.launchdarkly.android

interface FeatureFlagChangeListener {
    fun onFeatureFlagChange(flagKey: String?)
}
