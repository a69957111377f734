/*
 * Resolves objects by class from providers that components register through Builder, checking at
 * construction for duplicate providers, unmet dependencies and dependency cycles. A lookup tries
 * mocks first, in this locator and then up the parent chain, and otherwise uses the single
 * matching provider found here or in any parent. Each lookup sends a ProvideEvent to the lifecycle
 * callbacks of every locator up the chain. mock() and clearMocks() bump mockVersion and drop
 * singletons, which makes LazyCachedValue delegates resolve again. plus() builds a child locator
 * whose lookups fall back to this one.
 */
package com.beltenex.needle

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class NeedleLocator
private constructor(val parent: NeedleLocator? = null, vararg components: Component, mocks: List<Any>? = null){

    // Property delegate that keeps the last InstanceInfo it resolved and resolves again only when
    // invalidatedByMocks reports it stale; the locator comes from injected on first read.
    class LazyCachedValue<T : Any>(val injected: Injected, val cls: Class<T>): ReadOnlyProperty<Any?, T> {
        private val locator by lazy {
            injected.locator
        }

        private var value: InstanceInfo<T>? = null
        private fun createAndStoreInstance(locator: NeedleLocator): InstanceInfo<T>{
            return locator.getWithInfo(cls).also { value = it }
        }
        /**
         * The first read always resolves; later reads return the cached instance unless mocks or
         * mockVersion changed since it was made.
         */
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (value != null){
                if (locator.invalidatedByMocks(value!!)){
                    return createAndStoreInstance(locator).instance
                }
                return value!!.instance
            }else {
                return createAndStoreInstance(locator).instance
            }
        }
    }

    // createdFrom is the dependency closure at creation time, or just the mock's class for a mock;
    // mockVersion is the locator's counter at that moment and is used later to detect staleness.
    class InstanceInfo<T : Any>(val instance: T, val createdFrom: List<Class<*>>, val provider: Provider<*>?, val mockVersion: Int, val requestedClass: Class<*>)

    class RegisteredProvider<T : Any>(val providedClass: Class<T>, val dependencies: Set<Class<*>>, val sourceComponentName: String, val provider: Provider<T>){
        /**
         * Also true for subtypes: a provider of ArrayList can satisfy a request for List.
         */
        fun canProvide(cls: Class<*>): Boolean{
            return cls.isAssignableFrom(providedClass)
        }
    }

    // Holds only this locator's own providers; parent providers are reached through
    // findAllProvidersOf and providedClasses.
    val providers: List<RegisteredProvider<*>>

    constructor(vararg components: Component): this(null, *components)

    constructor(component: Component, mocks: List<Any>): this(null, component, mocks = mocks)

    // Volatile so hasMocks() on other threads sees writes made by the synchronized mock() and
    // clearMocks().
    @Volatile
    private var hasMocksLocally = false

    // Raised by every mock() and clearMocks() call and stamped into each InstanceInfo.
    private var mockVersion = 0
    val mockedInstances: MutableSet<Any> = CopyOnWriteArraySet<Any>()
    val lifecycleCallbacks: MutableList<(LifecycleEvent) -> Unit>  = CopyOnWriteArrayList()

    private inline fun<reified T : Any> get(): T = get(T::class.java)

    init {


        // Each component registers into its own Builder; the results are concatenated, so the same
        // class from two components is kept twice and left for checkConflicts.
        providers = components.flatMap { component ->
            Builder(component).also  {
                component.register(it)
            }.providers
        }

        // Mocks are applied before the checks so that checkProviderDependencies accepts a
        // dependency that only a mock satisfies.
        if(mocks != null) mock(*mocks.toTypedArray())

        checkConflicts()
        checkProviderDependencies()
        // The cycle walk skips dependencies with no provider, so it relies on
        // checkProviderDependencies having run first.
        checkCircularDependencies()

    }

    private fun checkCircularDependencies() {
        // Walks the dependency graph depth-first, failing when a provider shows up twice on the same path
        fun checkPath(path: List<Pair<RegisteredProvider<*>,  Class<*>>>, provider: RegisteredProvider<*>?){
            if (provider == null){
                throw NeedleException("No way to satisfy dependency")
            }
            if (path.map { it.first }.contains(provider)){
                val errorMessage = "CircularDependencies: \n${path.first().first.providedClass}, provided by " + path.map{ it.first.provider::class.java.toString() + " \nrequires " + it.second }.joinToString(", provided by ")
                throw NeedleException(errorMessage)
            }

            provider.dependencies.forEach { dep ->
                findAllProvidersOf(dep).firstOrNull()?.let { checkPath(path + (provider to dep), it) }
            }
        }


        providers.forEach{ provider ->
            checkPath(listOf(), provider)
        }
    }

    // Assignability counts as a conflict: with providers for Number and Integer,
    // findAllProvidersOf(Number) returns both and construction fails. A child that provides a
    // class its parent already provides fails the same way.
    private fun checkConflicts() {

        //Check conflicts
        providedClasses().forEach{ cls ->
            val conflictingProviders = findAllProvidersOf(cls)
            if (conflictingProviders.size > 1){
                throw NeedleException("More then one Provider for $cls declared: \n" + conflictingProviders.map{ it.sourceComponentName + "/" + it.provider }.joinToString(", \n"))
            }
        }
    }

    private fun checkProviderDependencies() {
        // Check that all dependencies are statisfied
        val providedClasses = providedClasses()

        // Each dependency must match some provided class here or in a parent, or a mock.
        providers.forEach { provider ->
            provider.dependencies.forEach { cls ->
                providedClasses.find { cls.isAssignableFrom(it) }
                        ?: getMockForClass(cls)
                        ?: throw NeedleException("No provider to satisfy dependency ${cls} of ${provider.provider} added in ${provider.sourceComponentName}")
            }
        }
    }

    private fun <T: Any> findAllProvidersOf(cls: Class<T>): List<RegisteredProvider<T>>{
        // Own providers come before the parent's, and a class that only an ancestor provides is
        // still found.
        return providers.filter { cls.isAssignableFrom(it.providedClass) }.map{ it as RegisteredProvider<T> } + (parent?.findAllProvidersOf(cls) ?: emptyList())
    }

    // Exactly one provider must match; none and several both throw. provideObject receives this
    // locator even for a parent's provider, so its dependencies resolve against this locator and
    // its mocks.
    private fun<T : Any> getInstance(cls: Class<T>): InstanceInfo<T> {

        val providers = findAllProvidersOf(cls)

        if (providers.isEmpty()) {
            throw NeedleException("No provider found to satisfy dependency: $cls")
        }
        else if (providers.size > 1){
            throw NeedleException("Ambiguous request. Providers that could satisfy $cls are: " + providers.map { it.sourceComponentName }.joinToString(", ") + " ")
        }

        val provider = providers.first()

        return when {
            providers.contains(provider) -> InstanceInfo(provider.provider.provideObject(this), dependenciesOf(cls).toList(), provider.provider, mockVersion, cls)
            else -> parent?.getInstance(cls) ?: throw NeedleException("Should not happen but we failed to create an instance.")
        }
    }

    operator fun<T : Any> get(cls: Class<T>): T {
        return getWithInfo(cls).instance
    }

    private fun<T: Any> getMockForClass(cls: Class<T>): T? {
        // A local mock shadows any mock in a parent.
        return (mockedInstances.filter { cls.isAssignableFrom(it::class.java) }.firstOrNull() ?: parent?.getMockForClass(cls)) as T?
    }

    private fun<T : Any> invalidatedByMocks(info: InstanceInfo<T>): Boolean {

        // Once no mocks remain here or in any parent, cached instances are kept unless mock() or
        // clearMocks() ran since they were created.
        if (!hasMocks()) {
            return info.mockVersion != mockVersion
        }

        // With mocks present, an instance is stale when its dependency closure now differs from
        // the one recorded, in either direction, or the version moved. Example: built from {B, C},
        // then B is mocked, so the closure becomes {BMock}, the sets differ and it is rebuilt.
        val mockVersionSame = info.mockVersion == mockVersion
        val createdFrom = info.createdFrom
        val dependencies = dependenciesOf(info.requestedClass)

        return (!(createdFrom.containsAll(dependencies) && dependencies.containsAll(createdFrom))|| !mockVersionSame)
    }

    fun<T : Any> getWithInfo(cls: Class<T>): InstanceInfo<T> {
        val mock = getMockForClass(cls)

        if (mock != null) {
            sendLifecycleEvent(ProvideEvent(true, cls, null, mock ))
            // A mock's createdFrom is just its own class, which matches dependenciesOf for a
            // mocked class.
            return InstanceInfo<T>(mock, listOf(mock::class.java), null, mockVersion, cls)
        }

        val result = getInstance(cls)
        sendLifecycleEvent(ProvideEvent(false, cls, result.provider, result.instance, result.createdFrom))
        // The event has already gone out when this type check throws.
        if(!cls.isAssignableFrom(result.instance.javaClass)){
            throw NeedleException("No way to satisfy: $cls")
        }
        return result
    }

    // Transitive closure: A needs {B} and B needs {C}, so this gives {B} + dependenciesOf(B) = {B,
    // C}. With no provider and no mock, first() throws NoSuchElementException. Init has already
    // rejected cycles, which would otherwise recurse forever.
    fun<T : Any> dependenciesOf(cls: Class<T>): Set<Class<*>> {
        val mock = getMockForClass(cls)
        if (mock != null) {
            return setOf(mock::class.java)
        }
        val dependencies = findAllProvidersOf(cls).first().dependencies
        val result = dependencies.flatMap{ dependenciesOf(it) }
        return dependencies + result
    }

    interface LifecycleEvent

    data class ProvideEvent(val mock: Boolean, val requestedClass: Class<*>, val providedBy: Provider<*>?, val providedObject: Any, val createdFrom: List<Class<*>> = emptyList()): LifecycleEvent


    fun hasMocks(): Boolean {
        return hasMocksLocally || (parent?.hasMocks() ?: false)
    }

    private fun providedClasses(): List<Class<*>>{
        return providers.map{ it.providedClass } + (parent?.providedClasses() ?: emptyList<Class<*>>())
    }

    @Synchronized
    fun mock(vararg instances: Any){
        // Mocks can be set only once per locator until clearMocks() resets the flag.
        if (hasMocksLocally) throw NeedleException("Mocks already present in the graph. Call cleanMocks() to start over.")
        hasMocksLocally = true
        mockedInstances.addAll(instances.toSet())
        mockVersion += 1
        // Singletons built with the real dependencies would otherwise keep being returned.
        clearSingletons()
    }

    @Synchronized
    fun clearMocks(){
        hasMocksLocally = false
        mockedInstances.clear()
        mockVersion += 1
        clearSingletons()
    }

    fun clearSingletons(){
        // A parent's singletons are cleared too, because providers resolve their dependencies
        // against the requesting locator and may hold mocks from a child.
        parent?.clearSingletons()
        providers.forEach{
            if (it.provider is SingletonProvider<*>){
                it.provider.removeInstance()
            }
        }
    }

    fun addLifecycleCallback(callback: (LifecycleEvent) -> Unit){
        lifecycleCallbacks.add(callback)
    }

    fun removeLifecycleCallback(callback: (LifecycleEvent) -> Unit){
        lifecycleCallbacks.remove(callback)
    }

    fun sendLifecycleEvent(event: LifecycleEvent) {
        // Parent callbacks run first, so a listener on the root sees the lookups of every child.
        parent?.sendLifecycleEvent(event)
        lifecycleCallbacks.toList().forEach { it(event) }
    }

    fun plus(vararg components: Component): NeedleLocator {
        // The child's init checks run against its own providers plus every ancestor's.
        return NeedleLocator(this, *components)
    }

    class Builder(val component: Component) {

        val providers: MutableSet<RegisteredProvider<*>> = HashSet()

        private inline fun<reified T : Any> add(provider: Provider<T>) {
            try {
                return add(T::class.java, provider)
            }catch(e: UnsupportedOperationException){
                throw NeedleException("From Java, use add(Class, Provider)")
            }
        }

        fun <T : Any> add(cls: Class<T>, provider: Provider<T>) {
            // The component's class name is recorded for error messages. RegisteredProvider has no
            // custom equality, so the set does not merge separate add calls for one class.
            providers.add(RegisteredProvider<T>(cls, provider.dependencies, component::class.java.name, provider))
        }

        /**
         * Wraps the function as create() of an anonymous SingletonProvider, so clearSingletons
         * resets it like any other singleton.
         */
        private inline fun<reified T: Any> addSingleInstance(crossinline providerFunction: () -> T){
            val provider = object: SingletonProvider<T>(){
                override fun create(): T {
                    return providerFunction()
                }
            }
            add(T::class.java, provider)

        }
    }
}
