// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no registry here serves. with() starts
// the kits once per process and keeps them; nothing is sent anywhere.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    companion object {
        @Volatile
        private var singleton: Fabric? = null

        /** The first call starts the kits; later calls give the same instance, as in Fabric. */
        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric = synchronized(this) {
            singleton ?: Fabric(context.applicationContext ?: context, kits.toList()).also { singleton = it }
        }

        @JvmStatic
        fun isInitialized(): Boolean = singleton != null

        @JvmStatic
        fun <T : Kit> getKit(type: Class<T>): T? = singleton?.kits?.firstOrNull { type.isInstance(it) }?.let(type::cast)
    }
}
