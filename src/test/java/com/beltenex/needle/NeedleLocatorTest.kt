/*
 * Tests a locator built from a Component that registers one provider per class. The locator serves
 * a class through its provider, and a provider that stores a dependency needs that class to be
 * registered or the locator refuses to be built. The tests check that EngineProvider's single
 * value is shared while CarProvider builds a new Car on every lookup, that a missing Engine fails
 * at construction, and that a mock replaces its class until clearMocks.
 */
package com.beltenex.needle

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class NeedleLocatorTest {

    class Engine(val power: Int)
    class Car(val engine: Engine)

    class EngineProvider : SingletonProvider<Engine>() {
        override fun create() = Engine(100)
    }

    class CarProvider : Provider<Car>() {
        init {
            // The declaration the second test relies on: with no Engine provider registered,
            // building the locator throws NeedleException.
            storeDependency(Engine::class.java)
        }
        val engine by LocatorBasedProperty(Engine::class.java)

        /**
         * Runs on every lookup of Car, which is why two lookups give two different cars.
         */
        override fun provide() = Car(engine)
    }

    private val component = object : Component {
        override fun register(builder: NeedleLocator.Builder) {
            builder.add(Engine::class.java, EngineProvider())
            builder.add(Car::class.java, CarProvider())
        }
    }

    @Test
    fun singletonsAreSharedAndPlainProvidersBuildAnew() {
        val locator = NeedleLocator(component)
        val first = locator[Car::class.java]
        val second = locator[Car::class.java]
        // Two lookups give two Cars but one Engine: CarProvider builds anew each time, while
        // EngineProvider's single value is kept.
        assertNotSame(first, second)
        assertSame(first.engine, second.engine)
    }

    @Test(expected = NeedleException::class)
    fun aDependencyNobodyProvidesIsRefusedAtConstruction() {
        NeedleLocator(object : Component {
            override fun register(builder: NeedleLocator.Builder) {
                builder.add(Car::class.java, CarProvider())
            }
        })
    }

    @Test
    fun aMockReplacesItsTypeAndRebuildsTheSingletonsThatUsedIt() {
        val locator = NeedleLocator(component)
        val before = locator[Car::class.java].engine
        // The mock must reach Car through CarProvider's engine, so the next Car carries power 7.
        locator.mock(Engine(7))
        assertEquals(7, locator[Car::class.java].engine.power)
        locator.clearMocks()
        // After clearMocks the engine is built again, so it is not the instance that was in use
        // before the mock.
        assertNotSame(before, locator[Car::class.java].engine)
    }
}
