// Replaces the notifications API (notifications/api/NotificationApiEndpoint, 22 calls) under
// /portal/notification/: the inbox of the signed-in user in the open client (paged, unseen count as a bare
// integer, seen / read / unread one or all, feedback), notification preferences per category, push devices,
// and custom notification rules with the client's limits, pause, resume and delete. Same session tokens
// and Client-Id header as the portal (PortalApi.authenticate).
package com.dorvivia.overview.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.temporal.ChronoUnit
import java.util.UUID
import okhttp3.mockwebserver.MockResponse

/**
 * Answers the notification routes: a device delete needs only the device token, and every other
 * call first goes through PortalApi.authenticate and is scoped to the session's account and
 * client, with deleted inbox items left out. Inbox items, devices, feedback records, preferences
 * and custom rules live in the shared StubData and are changed in place, so later calls and test
 * code see each change. badRequest and notFound are used as Nothing to stop a call. apply checks
 * every field of a custom rule before writing any of them, so a failed POST stores no rule. Demo
 * sessions are refused on every rule change.
 */
class NotificationsApi(private val data: StubData, private val portal: PortalApi) {

    fun handle(call: HttpCall, path: List<String>): MockResponse {
        val m = call.method
        // A device is removed by its token alone, with or without a session.
        if (m == "DELETE" && path.size == 2 && path[0] == "device") {
            val device = data.devices.firstOrNull { it.token == path[1] } ?: notFound("No device ${path[1]}")
            data.devices.remove(device)
            data.unregisteredDevices += device.token
            return noContent()
        }
        val s = portal.authenticate(call)
        val p0 = path.getOrNull(0)
        val inbox = data.inbox.filter { it.accountId == s.account.id && it.clientId == s.client.id && it.deleted == null }
        fun item(id: String) = inbox.firstOrNull { it.id == id } ?: notFound("No notification $id")
        val now = data.now()
        return when {
            m == "GET" && path == listOf("inbox", "count", "unseen") -> json(200, JsonPrimitive(inbox.count { it.seen == null }))
            m == "GET" && path == listOf("inbox") -> {
                val offset = call.query("offset")?.toIntOrNull() ?: 0
                val limit = call.query("limit")?.toIntOrNull() ?: 50
                if (offset < 0 || limit < 1 || limit > 200) badRequest("offset must be >= 0 and limit 1..200")
                val sorted = inbox.sortedByDescending { it.created }
                ok(jsonOf("items" to sorted.drop(offset).take(limit).map { itemJson(it) }, "offset" to offset,
                    "limit" to limit, "total" to sorted.size))
            }
            m == "GET" && p0 == "inbox" && path.size == 2 -> ok(itemJson(item(path[1])))
            m == "POST" && path == listOf("notifications", "seen") -> { inbox.filter { it.seen == null }.forEach { it.seen = now }; noContent() }
            m == "POST" && path == listOf("notifications", "read") -> {
                inbox.forEach { if (it.seen == null) it.seen = now; if (it.read == null) it.read = now }
                noContent()
            }
            m == "POST" && p0 == "notifications" && path.size == 3 -> {
                val it = item(path[1])
                when (path[2]) {
                    "seen" -> if (it.seen == null) it.seen = now
                    "read" -> { if (it.seen == null) it.seen = now; if (it.read == null) it.read = now }
                    "unread" -> it.read = null
                    else -> notFound("Unknown action ${path[2]}")
                }
                noContent()
            }
            m == "POST" && p0 == "feedback" && path.size == 2 -> feedback(call, s, item(path[1]))
            m == "PUT" && path == listOf("device") -> registerDevice(call, s)
            m == "GET" && path == listOf("preferences") -> ok(jsonOf("preferences" to data.notificationCategories.map {
                jsonOf("category" to it.category, "value" to (s.account.notificationPreferences[it.category] ?: it.defaultValue),
                    "details" to jsonOf("title" to it.title, "subtitle" to it.subtitle))
            }))
            m == "PUT" && p0 == "preferences" && path.size == 2 -> {
                if (data.notificationCategories.none { it.category == path[1] }) badRequest("Unknown category ${path[1]}")
                val body = call.jsonBody()
                val value = body.requireStr("value")
                if (value !in listOf("ENABLED", "DISABLED")) badRequest("value must be ENABLED or DISABLED")
                if (body.str("category")?.let { it != path[1] } == true) badRequest("The category of the body and the path differ")
                s.account.notificationPreferences[path[1]] = value
                noContent()
            }
            p0 == "custom-notification" -> customRules(call, s, path.drop(1))
            else -> notFound("No such resource: ${call.url.encodedPath()}")
        }
    }

    private fun itemJson(n: StubInboxItem) = jsonOf(
        "id" to n.id, "clientId" to n.clientId, "userId" to n.accountId,
        "created" to n.created.truncatedTo(ChronoUnit.SECONDS), "seen" to n.seen?.truncatedTo(ChronoUnit.SECONDS),
        "read" to n.read?.truncatedTo(ChronoUnit.SECONDS),
        "payload" to jsonOf("title" to n.title, "body" to n.body, "category" to n.category,
            "extras" to (mapOf("id" to n.id) + n.extras)),
        "deleted" to n.deleted,
        "feedback" to n.feedback?.let { jsonOf("edited" to it.edited.truncatedTo(ChronoUnit.SECONDS), "score" to it.score, "comment" to it.comment) }
    )

    private fun feedback(call: HttpCall, s: Session, item: StubInboxItem): MockResponse {
        val body = call.jsonBody()
        val score = body.get("score")?.takeIf { !it.isJsonNull }?.asInt
        val comment = body.str("comment")
        if (score == null && comment == null) badRequest("Feedback needs a score or a comment")
        if (score != null && score !in 1..5) badRequest("score must be 1..5")
        val now = data.now()
        val feedback = item.feedback ?: StubFeedback(now, null, null).also { item.feedback = it }
        feedback.edited = now
        score?.let { feedback.score = it }
        comment?.let { feedback.comment = it }
        data.feedback += FeedbackRecord(item.id, s.account.id, score, comment, now)
        return noContent()
    }

    private fun registerDevice(call: HttpCall, s: Session): MockResponse {
        val body = call.jsonBody()
        val token = body.requireStr("token")
        val type = body.requireStr("deviceType")
        if (type !in listOf("IOS", "ANDROID", "WEB")) badRequest("Unknown deviceType $type")
        val info = body.getAsJsonObject("deviceInfo") ?: badRequest("\"deviceInfo\" is required")
        data.devices.removeAll { it.token == token }
        data.devices += StubDevice(token, type, info, s.account.id, s.client.id, data.now())
        return noContent()
    }

    // ---- custom notification rules ---------------------------------------------------------------------

    private fun ruleJson(r: StubCustomRule) = jsonOf("id" to r.id, "name" to r.name,
        "entities" to r.entityIds.map { id -> jsonOf("id" to id, "name" to entityName(r.entityType, id)) },
        "entityType" to r.entityType, "timeRangeHours" to r.timeRangeHours,
        "rules" to r.conditions.map { jsonOf("column" to it.column, "relation" to it.relation, "threshold" to it.threshold) },
        "state" to r.state)

    private fun entityName(type: String, id: String): String? =
        if (type == "CAMPAIGN") data.campaign(id)?.name else data.offer(id)?.name

    private fun customRules(call: HttpCall, s: Session, path: List<String>): MockResponse {
        val m = call.method
        val rules = data.customRules.filter { it.clientId == s.client.id }
        fun rule(id: String) = rules.firstOrNull { it.id == id } ?: notFound("No custom notification $id")
        return when {
            m == "GET" && path == listOf("limits") -> ok(jsonOf("customNotificationsLimit" to s.client.customNotificationsLimit,
                "rulesInNotificationLimit" to s.client.rulesInNotificationLimit,
                "entitiesInNotificationLimit" to s.client.entitiesInNotificationLimit))
            m == "GET" && path.isEmpty() -> ok(toJson(rules.filter { r -> call.query("entityId")?.let { it in r.entityIds } ?: true }.map { ruleJson(it) }))
            m == "POST" && path.isEmpty() -> {
                requireChange(s)
                if (rules.size >= s.client.customNotificationsLimit) {
                    badRequest("The client has reached its limit of ${s.client.customNotificationsLimit} custom notifications")
                }
                val rule = StubCustomRule(UUID.randomUUID().toString(), s.client.id, "", "", mutableListOf(), 0, mutableListOf(), "ACTIVE")
                apply(rule, call.jsonBody(), s)
                data.customRules += rule
                ok(ruleJson(rule))
            }
            m == "GET" && path.size == 1 -> ok(ruleJson(rule(path[0])))
            m == "PUT" && path.size == 1 -> { requireChange(s); val r = rule(path[0]); apply(r, call.jsonBody(), s); ok(ruleJson(r)) }
            m == "DELETE" && path.size == 1 -> { requireChange(s); data.customRules.remove(rule(path[0])); noContent() }
            m == "POST" && path.size == 2 && path[1] in listOf("pause", "resume") -> {
                requireChange(s)
                val r = rule(path[0])
                r.state = if (path[1] == "pause") "PAUSED" else "ACTIVE"
                ok(ruleJson(r))
            }
            else -> notFound("No such resource: ${call.url.encodedPath()}")
        }
    }

    /** Checks an ApiCustomNotificationUpdate body against the client's entities and limits, then stores it in [rule]. */
    private fun apply(rule: StubCustomRule, body: JsonObject, s: Session) {
        val name = body.requireStr("name")
        val type = body.requireStr("entityType")
        if (type !in listOf("CAMPAIGN", "OFFER")) badRequest("entityType must be CAMPAIGN or OFFER")
        val ids = body.getAsJsonArray("entities")?.map { it.asJsonObject.requireStr("id") } ?: badRequest("\"entities\" is required")
        if (ids.isEmpty() || ids.size > s.client.entitiesInNotificationLimit) {
            badRequest("A custom notification needs 1..${s.client.entitiesInNotificationLimit} entities")
        }
        ids.forEach { id ->
            val entity: StubEntity? = if (type == "CAMPAIGN") data.campaign(id) else data.offer(id)
            if (entity == null || entity.clientId != s.client.id) badRequest("Unknown ${type.lowercase()} $id")
        }
        val hours = body.get("timeRangeHours")?.takeIf { !it.isJsonNull }?.asLong ?: badRequest("\"timeRangeHours\" is required")
        if (hours !in listOf(1L, 3L, 12L, 24L, 48L)) badRequest("timeRangeHours must be 1, 3, 12, 24 or 48")
        val conditions = body.getAsJsonArray("rules")?.map { it.asJsonObject }?.map {
            val column = it.requireStr("column")
            if (column !in RULE_COLUMNS) badRequest("Unknown rule column $column")
            val relation = it.requireStr("relation")
            if (relation !in listOf("LESS_THAN", "GREATER_THAN")) badRequest("Unknown relation $relation")
            StubRuleCondition(column, relation, it.get("threshold")?.takeIf { t -> !t.isJsonNull }?.asDouble ?: badRequest("\"threshold\" is required"))
        } ?: badRequest("\"rules\" is required")
        if (conditions.isEmpty() || conditions.size > s.client.rulesInNotificationLimit) {
            badRequest("A custom notification needs 1..${s.client.rulesInNotificationLimit} rules")
        }
        rule.name = name
        rule.entityType = type
        rule.entityIds.clear(); rule.entityIds += ids
        rule.timeRangeHours = hours
        rule.conditions.clear(); rule.conditions += conditions
    }

    private fun requireChange(s: Session) {
        if (s.isDemo) throw HttpError(403, "DEMO_ACCOUNT", "The demo account can't change anything")
    }

    companion object {
        private val RULE_COLUMNS = setOf("VISITS", "CONVERSIONS", "CLICKS", "REVENUE", "ROI", "CR", "CV", "CTR", "CPV", "COST",
            "PROFIT", "IMPRESSIONS", "ERRORS", "ECPA", "ECPC", "ECPM", "ICTR", "RPM", "EPV", "EPC")
    }
}
