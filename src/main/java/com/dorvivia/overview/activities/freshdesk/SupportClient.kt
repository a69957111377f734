/*
 * Sends a support request, suspending the caller until it has been submitted.
 */
package com.dorvivia.overview.activities.freshdesk

import com.dorvivia.overview.activities.freshdesk.client.Ticket

interface SupportClient {

    suspend fun createTicket(ticket: Ticket)
}
