/*
 * Sends a support request through the endpoint and suspends on await, so any failure of the call
 * is thrown to the caller.
 */
package com.dorvivia.overview.activities.freshdesk

import com.dorvivia.overview.activities.freshdesk.client.SupportEndpoint
import com.dorvivia.overview.activities.freshdesk.client.Ticket

class SupportClientImpl(private val endpoint: SupportEndpoint) : SupportClient {

    override suspend fun createTicket(ticket: Ticket) {
        endpoint.createTicket(ticket).await()
    }
}
