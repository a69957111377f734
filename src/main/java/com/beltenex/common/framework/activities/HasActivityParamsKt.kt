/*
 * Lets callers load params by reified type instead of passing a Class.
 */
package com.beltenex.common.framework.activities

private inline fun <reified T : Any> HasActivityParams<T>.loadParams(default: T = params) {
    this.loadParamsCls(T::class.java, default)
}
