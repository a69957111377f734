package com.dorvivia.overview.client.interceptors

import java.util.UUID

/**
 * Produces the value of the API channel header: a random token, new on every call.
 */
class ApiChannelHeaderGenerator {

    fun generate(): String = UUID.randomUUID().toString()
}
