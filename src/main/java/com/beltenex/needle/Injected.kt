/*
 * Marks an object whose locator the injection delegates resolve dependencies from.
 */
package com.beltenex.needle

interface Injected {
    val locator: NeedleLocator
}
