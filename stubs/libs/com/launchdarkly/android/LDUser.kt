// Stand-in for the LaunchDarkly Android client (com.launchdarkly.android.LDUser), which no registry
// here serves: the user that flags are evaluated for, with its custom attributes.
package com.launchdarkly.android

class LDUser private constructor(
    val key: String,
    val anonymous: Boolean,
    val custom: Map<String, Any>
) {

    class Builder(private val key: String) {
        private var anonymous = false
        private val custom = LinkedHashMap<String, Any>()

        fun anonymous(anonymous: Boolean): Builder = apply { this.anonymous = anonymous }

        fun custom(name: String, value: String): Builder = apply { custom[name] = value }

        fun customString(name: String, values: List<String>): Builder = apply { custom[name] = values.toList() }

        fun build() = LDUser(key, anonymous, custom.toMap())
    }
}
