// Replaces the support desk (activities/freshdesk/client/SupportEndpoint, a Freshdesk-style API) under
// /support/: POST api/v2/tickets with Basic auth <api key>:X (key: StubData.supportApiKey) and a JSON
// Ticket. It checks what the desk requires (a valid requester e-mail, subject, description, status 2..5,
// priority 1..4, source among the desk's channels, tags as strings), records the ticket in
// StubData.tickets and answers 201 with it; otherwise 401 / 415 / 400 with the desk's error body.
package com.dorvivia.overview.stubserver

import com.google.gson.JsonObject
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import java.time.temporal.ChronoUnit

/**
 * Checks the path, method, Basic key, JSON content type and body in that order, then gathers every
 * field error into one 400. The requester can only be given as an e-mail, whereas the desk also
 * accepts requester_id, phone and other requester fields. Ticket ids count up from 1000 by the
 * number of tickets already in StubData.tickets.
 */
class SupportApi(private val data: StubData) {

    fun handle(call: HttpCall, path: List<String>): MockResponse {
        if (path != listOf("api", "v2", "tickets")) {
            throw HttpError(404, "NOT_FOUND", "", plainBody = jsonOf("code" to "not_found", "message" to "No such resource"))
        }
        if (call.method != "POST") {
            throw HttpError(405, "METHOD_NOT_ALLOWED", "", plainBody = jsonOf("code" to "method_not_allowed", "message" to "POST only"))
        }
        if (call.header("Authorization") != Credentials.basic(data.supportApiKey, "X")) {
            throw HttpError(401, "UNAUTHORIZED", "", plainBody = jsonOf("code" to "invalid_credentials",
                "message" to "You have to be logged in to perform this action."))
        }
        if (call.header("Content-Type")?.startsWith("application/json") != true) {
            throw HttpError(415, "CONTENT_MEDIA_TYPE_UNSUPPORTED", "", plainBody = jsonOf("code" to "invalid_content_type",
                "message" to "Content-Type header should have application/json"))
        }
        val body = try { call.jsonBody() } catch (e: HttpError) {
            throw HttpError(400, "BAD_REQUEST", "", plainBody = jsonOf("code" to "invalid_json", "message" to "Request body has invalid json format"))
        }
        val errors = mutableListOf<JsonObject>()
        fun error(field: String, message: String, code: String = "invalid_value") {
            errors += jsonOf("field" to field, "message" to message, "code" to code)
        }
        fun text(field: String): String? = body.str(field).also {
            if (it == null) error(field, "It should be a/an String", "missing_field") else if (it.isBlank()) error(field, "It should not be blank")
        }
        fun number(field: String, allowed: Collection<Long>?, required: Boolean): Long? {
            val value = body.get(field)?.takeIf { !it.isJsonNull }
            if (value == null) { if (required) error(field, "It should be a/an Positive Integer", "missing_field"); return null }
            val n = value.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong
            if (n == null || n <= 0) { error(field, "It should be a/an Positive Integer", "datatype_mismatch"); return null }
            if (allowed != null && n !in allowed) error(field, "It should be one of these values: '${allowed.joinToString(",")}'")
            return n
        }
        val email = text("email")
        if (email != null && email.isNotBlank() && !EMAIL.matches(email)) error("email", "It is not a valid email address")
        val subject = text("subject")
        val description = text("description")
        val status = number("status", listOf(2L, 3L, 4L, 5L), required = true)
        val priority = number("priority", listOf(1L, 2L, 3L, 4L), required = true)
        val source = number("source", listOf(1L, 2L, 3L, 7L, 8L, 9L, 10L), required = false) ?: 2L
        val groupId = number("group_id", null, required = false)
        val productId = number("product_id", null, required = false)
        val emailConfigId = number("email_config_id", null, required = false)
        val tags = body.get("tags")?.takeIf { !it.isJsonNull }?.let { element ->
            if (!element.isJsonArray || element.asJsonArray.any { !it.isJsonPrimitive || !it.asJsonPrimitive.isString }) {
                error("tags", "It should be a/an Array of Strings", "datatype_mismatch"); null
            } else element.asJsonArray.map { it.asString }
        } ?: emptyList()
        if (errors.isNotEmpty()) {
            throw HttpError(400, "BAD_REQUEST", "", plainBody = jsonOf("description" to "Validation failed", "errors" to errors))
        }
        val now = data.now().truncatedTo(ChronoUnit.SECONDS)
        val ticket = TicketRecord(1000L + data.tickets.size, email!!, subject!!, description!!, status!!.toInt(), priority!!.toInt(),
            source.toInt(), groupId, productId, emailConfigId, tags, body, now)
        data.tickets += ticket
        // requester_id comes from the e-mail's hash rather than from a desk contact.
        // description_text repeats description exactly as sent, whereas the desk returns the plain
        // text of the HTML description.
        return json(201, jsonOf("id" to ticket.id, "email" to ticket.email, "subject" to ticket.subject,
            "description" to ticket.description, "description_text" to ticket.description, "status" to ticket.status,
            "priority" to ticket.priority, "source" to ticket.source, "group_id" to ticket.groupId, "product_id" to ticket.productId,
            "email_config_id" to ticket.emailConfigId, "tags" to ticket.tags, "requester_id" to 5000L + ticket.email.hashCode().toLong().and(0xffff),
            "type" to null, "created_at" to now, "updated_at" to now))
    }

    companion object {
        private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }
}
