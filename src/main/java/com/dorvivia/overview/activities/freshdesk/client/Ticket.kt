/*
 * Holds the fields of one support ticket, which SupportEndpoint.createTicket sends as the request
 * body.
 */
package com.dorvivia.overview.activities.freshdesk.client

data class Ticket(val email: String, val subject: String, val description: String, val email_config_id: Long,
                  val product_id: Long, val source: Int, val group_id: Long, val tags: Array<String>,
                  val status: Int, val priority: Int)
