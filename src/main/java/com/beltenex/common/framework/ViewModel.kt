/*
 * A contract for releasing resources when the owner is destroyed.
 */
package com.beltenex.common.framework

interface ViewModel {
    fun onDestroy()
}
