/*
 * Declares the Retrofit call that posts one ticket as a JSON body and returns a Deferred response
 * for a coroutine to await.
 */
package com.dorvivia.overview.activities.freshdesk.client

import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SupportEndpoint {
    @POST("api/v2/tickets")
    @Headers("Content-Type: application/json")
    fun createTicket(@Body ticket: Ticket): Deferred<retrofit2.Response<Any>>
}
