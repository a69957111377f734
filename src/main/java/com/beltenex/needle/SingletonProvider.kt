package com.beltenex.needle

/**
 * Creates its instance once and hands the same one out until removeInstance() drops it.
 */
abstract class SingletonProvider<T : Any> : Provider<T>() {

    private var instance: T? = null

    abstract fun create(): T

    @Synchronized
    override fun provide(): T = instance ?: create().also { instance = it }

    @Synchronized
    fun removeInstance() {
        instance = null
    }
}
