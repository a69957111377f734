package com.beltenex.needle

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Hands out instances of T to a NeedleLocator. Subclasses record the classes they depend on with
 * storeDependency() while they are built, and read them through LocatorBasedProperty.
 */
abstract class Provider<T : Any> {

    val dependencies: MutableSet<Class<*>> = HashSet()

    private var locator: NeedleLocator? = null

    fun storeDependency(cls: Class<*>) {
        dependencies.add(cls)
    }

    abstract fun provide(): T

    fun provideObject(locator: NeedleLocator): T {
        this.locator = locator
        return provide()
    }

    /**
     * Resolves cls through the locator that last asked the provider, on each read.
     */
    class LocatorBasedProperty<V : Any>(private val cls: Class<V>) : ReadOnlyProperty<Provider<*>, V> {
        override fun getValue(thisRef: Provider<*>, property: KProperty<*>): V {
            val locator = thisRef.locator ?: throw NeedleException("$cls read outside of provide()")
            return locator.get(cls)
        }
    }
}
