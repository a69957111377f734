// Stand-in for Fabric (io.fabric.sdk.android.Kit), which no registry here serves: the base type of
// what Fabric.with starts (here only Crashlytics).
package io.fabric.sdk.android

abstract class Kit
