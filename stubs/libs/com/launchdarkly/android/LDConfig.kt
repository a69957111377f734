// Stand-in for the LaunchDarkly Android client (com.launchdarkly.android.LDConfig), which no registry
// here serves. It only keeps the mobile key: the stand-in LDClient reads its flags from a local file.
package com.launchdarkly.android

class LDConfig private constructor(val mobileKey: String?) {

    class Builder {
        private var mobileKey: String? = null

        fun setMobileKey(mobileKey: String): Builder = apply { this.mobileKey = mobileKey }

        fun build() = LDConfig(mobileKey)
    }
}
