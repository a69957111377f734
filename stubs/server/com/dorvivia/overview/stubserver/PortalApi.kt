// Replaces the portal API (client/portal/DorviviaPortalEndpoint, 34 calls) under /portal/: log-in with
// e-mail, password and MFA code; integration tokens, access keys and session tokens that it issues, checks
// (401 when missing, wrong, ended or expired) and renews; the startup bundle in the multi-part shape of
// AgricallDeserializer ({"responses": {name: {status, body}}}); profile, preferences and bookmarks, members,
// time zones, tags, billing, balance, custom conversions; tracked entities and their details; reports (see
// ReportEngine); DSP campaign bids, pause/resume and bid adjustments; Zeropark campaign and association
// bids and pause/resume. Authenticated calls carry "Authorization: Bearer <token>" and, once a client is
// open, "Client-Id" (which client's data to answer with; the account's default client without it).
// Billing: every account is unpaid (plan code NO_PLAN) unless test code sets StubAccount.plan or
// StubClient.plan; reports are refused with 402 while unpaid. Demo accounts (role DEMO_ACCOUNT/ROLE_DEMO)
// get 403 DEMO_ACCOUNT on changes.
package com.dorvivia.overview.stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID

class Session(val account: StubAccount, val client: StubClient, val token: IssuedToken) {
    val isDemo: Boolean get() = account.role in listOf("DEMO_ACCOUNT", "ROLE_DEMO")
}

class PortalApi(private val data: StubData) {
    private val reports = ReportEngine(data)

    fun handle(call: HttpCall, path: List<String>): okhttp3.mockwebserver.MockResponse {
        val m = call.method
        val p0 = path.getOrNull(0)
        val p1 = path.getOrNull(1)
        return when {
            // ---- unauthenticated -----------------------------------------------------------------
            m == "GET" && path == listOf("profile", "mfa") -> ok(jsonOf("mfaActive" to
                (data.accounts.firstOrNull { it.email.equals(call.query("email") ?: "", true) }?.mfaCode != null)))
            m == "POST" && path == listOf("auth", "session") -> integrationToken(call)
            m == "POST" && path == listOf("auth", "access", "session") -> sessionFromAccessKey(call)
            // ---- authenticated -------------------------------------------------------------------
            // auth/* is about the user, not a client: a Client-Id left from another user's session doesn't matter there
            else -> authenticated(call, path, authenticate(call, clientScoped = p0 != "auth"), m, p0, p1)
        }
    }

    private fun authenticated(call: HttpCall, path: List<String>, s: Session, m: String, p0: String?, p1: String?) = when {
        m == "DELETE" && path == listOf("auth", "session") -> { s.token.revoked = true; noContent() }
        m == "POST" && path == listOf("auth", "access") -> accessKey(call, s)
        m == "DELETE" && p0 == "auth" && p1 == "access" && path.size == 3 -> invalidateAccess(s, path[2])
        m == "GET" && path == listOf("startup") -> ok(startup(s))
        m == "GET" && path == listOf("profile") -> ok(profileJson(s.account))
        m == "PUT" && path == listOf("profile") -> ok(updateProfile(call, s))
        m == "GET" && path == listOf("profile", "preference") -> ok(jsonOf("reportPreference" to s.account.reportPreference,
            "featuresShown" to s.account.featuresShown, "bookmarks" to (s.account.bookmarks[s.client.id] ?: emptyMap<String, String>())))
        m == "GET" && path == listOf("profile", "member") -> ok(jsonOf("members" to data.accounts.filter { a ->
            a.memberships.any { it.clientId == s.client.id } }.map { a ->
            jsonOf("userId" to a.id, "firstName" to a.firstName, "lastName" to a.lastName, "email" to a.email,
                "owner" to a.memberships.any { it.clientId == s.client.id && it.role == "OWNER" })
        }))
        m == "GET" && path == listOf("billing") -> ok(billing(s))
        m == "GET" && path == listOf("billing", "plan") -> ok(planJson(data.effectivePlan(s.account, s.client)))
        m == "GET" && path == listOf("payment", "balance") -> ok(balance(call, s))
        m == "GET" && path == listOf("custom-conversions") -> ok(customConversions(s.client))
        m == "GET" && path == listOf("dictionary", "timezone") -> ok(jsonOf("timezones" to data.timezones.map { zone ->
            val offset = ZoneId.of(zone).rules.getOffset(data.now()).id.let { if (it == "Z") "+00:00" else it }
            jsonOf("code" to zone, "name" to "(UTC$offset) ${zone.replace('_', ' ')}")
        }))
        m == "GET" && path == listOf("tag") -> ok(tags(call, s))
        m == "GET" && path == listOf("report") -> { requirePlan(s); ok(reports.report(s, call)) }
        m == "GET" && p0 == "report" && p1 == "aggregated" && path.size == 3 -> { requirePlan(s); ok(reports.aggregated(s, call, path[2])) }
        p0 == "dsp-campaign" -> dsp(call, s, path.drop(1))
        p0 == "zeropark" && p1 == "campaign" -> zeropark(call, s, path.drop(2))
        m == "GET" && path.size == 1 && p0 in LISTS -> ok(entityList(call, s, p0!!))
        m == "GET" && path.size == 2 && p0 in LISTS -> ok(entityDetail(s, p0!!, path[1]))
        else -> notFound("No such resource: ${call.url.encodedPath()}")
    }

    // ---- tokens and keys -------------------------------------------------------------------------------

    private fun issue(kind: TokenKind, account: StubAccount, accessKeyId: String?): IssuedToken {
        val now = data.now()
        return IssuedToken(UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""),
            kind, account.id, accessKeyId, now, now.plus(if (kind == TokenKind.SESSION) data.sessionTtl else data.integrationTokenTtl))
            .also { data.tokens += it }
    }

    private fun tokenJson(token: IssuedToken) = jsonOf("token" to token.value,
        "expirationTimestamp" to token.expiresAt.truncatedTo(ChronoUnit.SECONDS).toString(), "inaugural" to false)

    private fun integrationToken(call: HttpCall): okhttp3.mockwebserver.MockResponse {
        val body = call.jsonBody()
        val account = data.accounts.firstOrNull { it.email.equals(body.requireStr("email"), ignoreCase = true) }
        if (account == null || account.password != body.str("password")) throw unauthorized("Wrong e-mail or password")
        if (account.mfaCode != null && account.mfaCode != body.str("mfaCode")?.trim()) throw unauthorized("Wrong or missing MFA code")
        return ok(tokenJson(issue(TokenKind.INTEGRATION, account, null)))
    }

    private fun accessKey(call: HttpCall, s: Session): okhttp3.mockwebserver.MockResponse {
        val body = call.jsonBody()
        val appId = body.requireStr("appId")
        if (body.str("userPassword") != s.account.password) throw unauthorized("Wrong password")
        val key = AccessKey(UUID.randomUUID().toString(), UUID.randomUUID().toString().replace("-", ""), s.account.id,
            body.str("accessName") ?: "unknown", appId, data.now())
        data.accessKeys += key
        return ok(jsonOf("id" to key.id, "name" to key.name, "appId" to key.appId, "accessKey" to key.key))
    }

    private fun sessionFromAccessKey(call: HttpCall): okhttp3.mockwebserver.MockResponse {
        val body = call.jsonBody()
        val key = data.accessKeys.firstOrNull { it.id == body.str("accessId") && it.key == body.str("accessKey") && !it.revoked }
            ?: throw unauthorized("Unknown or revoked access key")
        val account = data.accounts.first { it.id == key.accountId }
        return ok(tokenJson(issue(TokenKind.SESSION, account, key.id)))
    }

    private fun invalidateAccess(s: Session, id: String): okhttp3.mockwebserver.MockResponse {
        val key = data.accessKeys.firstOrNull { it.id == id && it.accountId == s.account.id } ?: notFound("No access key $id")
        key.revoked = true
        data.tokens.filter { it.accessKeyId == id }.forEach { it.revoked = true }
        return noContent()
    }

    fun authenticate(call: HttpCall, clientScoped: Boolean = true): Session {
        val header = call.header("Authorization") ?: throw unauthorized("No session token")
        val value = header.removePrefix("Bearer").trim()
        val token = data.tokens.firstOrNull { it.value == value } ?: throw unauthorized("Unknown session token")
        if (token.revoked || token.accessKeyId?.let { id -> data.accessKeys.first { it.id == id }.revoked } == true) {
            throw unauthorized("Session ended")
        }
        if (!data.now().isBefore(token.expiresAt)) throw unauthorized("Session expired")
        val account = data.accounts.first { it.id == token.accountId }
        val clientId = call.header("Client-Id")?.takeIf { it.isNotBlank() && clientScoped } ?: account.defaultClientId
        if (account.memberships.none { it.clientId == clientId }) {
            throw HttpError(403, "FORBIDDEN", "The user is not a member of client $clientId")
        }
        return Session(account, data.client(clientId), token)
    }

    private fun unauthorized(text: String) = HttpError(401, "UNAUTHORIZED", text)

    private fun requireChange(s: Session) {
        if (s.isDemo) throw HttpError(403, "DEMO_ACCOUNT", "The demo account can't change anything")
    }

    private fun requirePlan(s: Session) {
        val plan = data.effectivePlan(s.account, s.client)
        if (plan == null || plan.code == NO_PLAN) throw HttpError(402, "INSUFFICIENT_SUBSCRIPTION", "The client has no paid plan")
    }

    // ---- profile, startup, billing ---------------------------------------------------------------------

    fun clientJson(c: StubClient) = jsonOf("id" to c.id, "created" to c.created.truncatedTo(ChronoUnit.SECONDS),
        "referrerToken" to c.referrerToken, "name" to c.name, "toggles" to c.toggles, "features" to c.features)

    fun profileJson(a: StubAccount) = jsonOf(
        "id" to a.id, "lastName" to a.lastName, "firstName" to a.firstName, "role" to a.role, "emailBounced" to a.emailBounced,
        "created" to a.created.truncatedTo(ChronoUnit.SECONDS), "timezone" to a.timezone, "version" to a.version,
        "email" to a.email,
        "memberships" to a.memberships.map { jsonOf("role" to it.role, "client" to clientJson(data.client(it.clientId))) },
        "defaultClientId" to a.defaultClientId, "defaultHomeScreen" to a.defaultHomeScreen, "currency" to a.currency
    )

    fun planJson(plan: StubPlan?) = if (plan == null) jsonOf("id" to null, "code" to NO_PLAN, "name" to "No plan",
        "price" to 0.0, "billingCycle" to null, "includedEvents" to 0, "costPerEvent" to 0.0, "dataRetentionDays" to 0,
        "maximumUserAccounts" to 1, "customDomains" to 0)
    else jsonOf("id" to plan.id, "code" to plan.code, "name" to plan.name, "price" to plan.price, "billingCycle" to plan.billingCycle,
        "includedEvents" to plan.includedEvents, "costPerEvent" to plan.costPerEvent, "dataRetentionDays" to plan.dataRetentionDays,
        "maximumUserAccounts" to plan.maximumUserAccounts, "customDomains" to plan.customDomains)

    private fun customConversions(c: StubClient) = jsonOf("customConversions" to c.customConversions.map {
        jsonOf("index" to it.index, "name" to it.name, "parameters" to it.parameters, "removed" to it.removed,
            "includeInConversions" to it.includeInConversions, "includeInRevenue" to it.includeInRevenue,
            "sendPostbackToTrafficSource" to it.sendPostbackToTrafficSource, "includeInCost" to it.includeInCost)
    })

    /** GET startup: the profile, custom conversions, plan and plan features as parts of one answer (StartupAgricallResponse). */
    private fun startup(s: Session): JsonObject {
        val plan = data.effectivePlan(s.account, s.client)
        fun part(body: JsonObject) = jsonOf("status" to 200, "body" to body)
        return jsonOf("responses" to jsonOf(
            "user" to part(profileJson(s.account)),
            "customConversions" to part(customConversions(s.client)),
            "plan" to part(planJson(plan)),
            "features" to part(jsonOf("features" to (plan?.features ?: emptyList<String>())))
        ))
    }

    private fun updateProfile(call: HttpCall, s: Session): JsonObject {
        requireChange(s)
        val body = call.jsonBody()
        val zone = body.requireStr("timezone")
        if (zone !in data.timezones && runCatching { ZoneId.of(zone) }.isFailure) badRequest("Unknown time zone $zone")
        val home = body.str("defaultHomeScreen")
        if (home != null && home !in listOf("HOME", "DASHBOARD_CAMPAIGN")) badRequest("Unknown defaultHomeScreen $home")
        s.account.apply {
            firstName = body.requireStr("firstName")
            lastName = body.requireStr("lastName")
            timezone = zone
            defaultHomeScreen = home
            version++
        }
        return profileJson(s.account)
    }

    /** GET billing: the current month of the client's plan, with its events counted from the statistics. */
    private fun billing(s: Session): JsonObject {
        val plan = data.effectivePlan(s.account, s.client)
        val start = data.now().atZone(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1).atStartOfDay()
        val end = start.plusMonths(1)
        val rows = data.stats.filter { it.campaign.clientId == s.client.id && !it.hour.isBefore(start.toInstant(ZoneOffset.UTC)) &&
            it.hour.isBefore(data.now()) }
        val visits = rows.sumOf { it.visits }
        val clicks = rows.sumOf { it.clicks }
        val conversions = rows.sumOf { it.conversions }
        val subscription = plan?.let {
            jsonOf("startTime" to start, "endTime" to end, "plan" to planJson(it),
                "statistics" to jsonOf("from" to start.toLocalDate(), "to" to end.toLocalDate(), "visits" to visits,
                    "clicks" to clicks, "conversions" to conversions, "freeVisits" to 0, "freeClicks" to 0,
                    "freeConversions" to conversions, "totalEvents" to visits + clicks + conversions,
                    "freeEvents" to conversions, "billedEvents" to visits + clicks))
        }
        return jsonOf("id" to s.client.id, "planCode" to (plan?.code ?: NO_PLAN),
            "status" to if (plan == null) "NO_PLAN" else "ACTIVE", "activeSubscription" to subscription)
    }

    /** GET payment/balance: the sub-account's deposit (DSP: less everything the client's DSP campaigns spent). */
    private fun balance(call: HttpCall, s: Session): JsonObject {
        val sub = call.query("subAccount") ?: throw HttpError(400, "PARAMETER_MISSING", "subAccount is missing")
        if (sub !in listOf("OPERATIONAL", "REFERRAL", "DSP")) throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown subAccount $sub")
        val account = s.client.balances[sub] ?: StubBalance(BigDecimal.ZERO, BigDecimal.ZERO)
        val spent = if (sub == "DSP") data.stats.filter { it.campaign.clientId == s.client.id && it.campaign.type == "DSP" &&
            it.hour.isBefore(data.now()) }.sumOf { it.cost } else 0.0
        val balance = account.deposit - BigDecimal(spent)
        fun money(v: BigDecimal) = v.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()
        return jsonOf("balance" to money(balance), "effectiveBalance" to money(balance + account.creditLimit),
            "creditLimit" to money(account.creditLimit))
    }

    private fun tags(call: HttpCall, s: Session): JsonObject {
        val prefix = call.query("tagPrefix") ?: ""
        val entities: List<StubEntity> = when (call.query("entityType") ?: "CAMPAIGN") {
            "CAMPAIGN" -> data.campaigns
            "OFFER" -> data.offers
            "LANDER" -> data.landers
            else -> throw HttpError(400, "PARAMETER_BINDING_ERROR", "Unknown entityType ${call.query("entityType")}")
        }
        return jsonOf("tags" to entities.filter { it.clientId == s.client.id }.flatMap { it.tags }
            .filter { it.startsWith(prefix, ignoreCase = true) }.distinct().sorted())
    }

    // ---- entities --------------------------------------------------------------------------------------

    private fun entities(s: Session, kind: String): List<StubEntity> = when (kind) {
        "campaign" -> data.campaigns
        "offer" -> data.offers
        "lander" -> data.landers
        "traffic-source" -> data.trafficSources
        else -> data.affiliateNetworks
    }.filter { it.clientId == s.client.id }

    private fun entityList(call: HttpCall, s: Session, kind: String): JsonObject {
        val includeDeleted = call.query("includeDeleted")?.toBoolean() ?: false
        val fields = call.queryAll("fields").flatMap { it.split(",") }.filter { it.isNotBlank() }.toSet()
        val items = entities(s, kind).filter { includeDeleted || !it.archived }.map { entity ->
            val full = detailJson(entity)
            if (fields.isEmpty()) full else JsonObject().apply { fields.forEach { f -> full.get(f)?.let { add(f, it) } } }
        }
        val name = mapOf("campaign" to "campaigns", "offer" to "offers", "lander" to "landers",
            "traffic-source" to "trafficSources", "affiliate-network" to "affiliateNetworks").getValue(kind)
        return jsonOf(name to items)
    }

    private fun entityDetail(s: Session, kind: String, id: String): JsonObject =
        entities(s, kind).firstOrNull { it.id == id }?.let { detailJson(it) } ?: notFound("No $kind $id")

    /** ItemDetailResource (traffic sources also carry TrafficSourceResource's fields: both read the same path). */
    fun detailJson(e: StubEntity): JsonObject {
        val updated = e.created.plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS)
        val json = jsonOf("id" to e.id, "name" to e.name, "namePostfix" to "", "clientId" to e.clientId,
            "createdTime" to e.created.truncatedTo(ChronoUnit.SECONDS), "updatedTime" to updated, "deleted" to e.archived,
            "banned" to false, "url" to "", "impressionUrl" to "", "postbackUrl" to null, "pixelUrl" to null,
            "pixelRedirectUrl" to null, "tags" to e.tags)
        when (e) {
            is StubCampaign -> {
                json.addProperty("url", e.url)
                json.addProperty("impressionUrl", e.url + (if ('?' in e.url) "&" else "?") + "impression=1")
                json.add("costModel", jsonOf("type" to e.costModel, "value" to e.costValue))
                json.add("country", e.countryCode?.let { jsonOf("code" to it, "name" to countryName(it)) })
                json.add("trafficSource", jsonOf("id" to e.trafficSourceId))
            }
            is StubOffer -> {
                json.addProperty("url", e.url)
                json.add("payout", jsonOf("type" to "MANUAL", "value" to e.payout.toPlainString()))
                json.add("affiliateNetwork", jsonOf("id" to e.affiliateNetworkId))
                json.add("country", e.countryCode?.let { jsonOf("code" to it, "name" to countryName(it)) })
                json.add("capConfiguration", e.dailyCap?.let {
                    jsonOf("limit" to it.toString(), "timezone" to jsonOf("code" to "UTC"), "timeUnit" to "DAY",
                        "replacementOfferId" to null, "enabled" to true)
                } ?: jsonOf("enabled" to false))
            }
            is StubLander -> {
                json.addProperty("url", e.url)
                json.addProperty("numberOfOffers", e.numberOfOffers.toString())
            }
            is StubTrafficSource -> {
                json.addProperty("postbackUrl", e.postbackUrl)
                json.addProperty("type", e.type)
                json.addProperty("predefinedType", e.predefinedType)
                json.add("clickIdVariable", jsonOf("parameter" to "clickid", "placeholder" to "{clickid}"))
                json.add("costVariable", jsonOf("parameter" to "cost", "placeholder" to "{cost}"))
                json.add("customVariables", toJson(e.customVariables.map {
                    jsonOf("index" to it.index, "name" to it.name, "parameter" to it.parameter, "placeholder" to it.placeholder,
                        "trackedInReports" to it.trackedInReports)
                }))
                json.addProperty("impressionSpecific", e.predefinedType == "DSP")
            }
        }
        return json
    }

    private fun countryName(code: String) = java.util.Locale("", code).getDisplayCountry(java.util.Locale.US)

    // ---- DSP campaigns ---------------------------------------------------------------------------------

    private fun dspJson(d: StubDspCampaign) = jsonOf("id" to d.id, "clientId" to d.clientId, "name" to d.name, "status" to d.status,
        "approval" to jsonOf("status" to d.approvalStatus, "rejectionComment" to d.rejectionComment),
        "budget" to jsonOf("bid" to jsonOf("value" to d.bid), "daily" to jsonOf("value" to d.dailyBudget), "total" to jsonOf("value" to d.totalBudget)),
        "tracking" to d.trackingCampaignId?.let { jsonOf("campaignId" to it, "externalPixel" to d.externalPixel) })

    private fun adjustmentJson(d: StubDspCampaign, a: StubDspAdjustment) = jsonOf("id" to a.id, "campaignId" to d.id,
        "targets" to a.targets.map { jsonOf("key" to it.key, "value" to it.value, "negate" to it.negate, "name" to it.name) },
        "value" to a.value, "paused" to a.paused, "currencyCode" to data.client(d.clientId).currency,
        "actions" to listOf("BID", if (a.paused) "RESUME" else "PAUSE", "DELETE"), "modifiedAt" to a.modifiedAt.truncatedTo(ChronoUnit.SECONDS))

    private fun dsp(call: HttpCall, s: Session, path: List<String>): okhttp3.mockwebserver.MockResponse {
        val m = call.method
        if (path.isEmpty()) {
            if (m != "GET") notFound("No such resource")
            return ok(jsonOf("dspCampaigns" to data.dspCampaigns.filter { it.clientId == s.client.id }.map { dspJson(it) }))
        }
        val campaign = data.dspCampaign(path[0])?.takeIf { it.clientId == s.client.id } ?: notFound("No DSP campaign ${path[0]}")
        val rest = path.drop(1)
        return when {
            m == "GET" && rest.isEmpty() -> ok(dspJson(campaign))
            m == "PUT" && rest == listOf("bid") -> {
                requireChange(s); requirePlan(s)
                val price = call.jsonBody().str("price")?.toBigDecimalOrNull() ?: badRequest("\"price\" is required")
                if (price.signum() <= 0) badRequest("The bid must be above 0")
                campaign.bid = price
                ok(dspJson(campaign))
            }
            m == "POST" && rest.size == 1 && rest[0] in listOf("pause", "resume") -> {
                requireChange(s); requirePlan(s)
                val wanted = if (rest[0] == "pause") "PAUSED" else "ACTIVE"
                if (campaign.status !in listOf("ACTIVE", "PAUSED", "OUT_OF_BUDGET", "OUT_OF_DAILY_BUDGET", "OUT_OF_CREDIT", "DAY_PARTING")) {
                    throw HttpError(409, "BAD_REQUEST", "A campaign in status ${campaign.status} can't be paused or resumed")
                }
                campaign.status = wanted
                ok(dspJson(campaign))
            }
            m == "GET" && rest == listOf("adjustment") -> ok(jsonOf("bidAdjustments" to campaign.adjustments.map { adjustmentJson(campaign, it) }))
            m == "PUT" && rest.firstOrNull() == "adjustment" && rest.size <= 2 -> {
                requireChange(s); requirePlan(s)
                changeAdjustments(campaign, call.jsonBody(), rest.getOrNull(1))
                ok(jsonOf("bidAdjustments" to campaign.adjustments.map { adjustmentJson(campaign, it) }))
            }
            else -> notFound("No such resource: ${call.url.encodedPath()}")
        }
    }

    /** PUT dsp-campaign/{id}/adjustment[/resume|/delete]: each adjustment in the body is matched to a stored one by its targets. */
    private fun changeAdjustments(campaign: StubDspCampaign, body: JsonObject, action: String?) {
        if (action != null && action !in listOf("resume", "delete")) notFound("Unknown adjustment action $action")
        val items = body.getAsJsonArray("bidAdjustments")?.map { it.asJsonObject } ?: badRequest("\"bidAdjustments\" is required")
        items.forEach { item ->
            val targets = item.getAsJsonArray("targets")?.map { it.asJsonObject }?.map {
                StubDspTarget(it.requireStr("key"), it.requireStr("value"), it.get("negate")?.takeIf { n -> !n.isJsonNull }?.asBoolean, it.str("name"))
            }?.takeIf { it.isNotEmpty() } ?: badRequest("Every adjustment needs targets")
            val value = item.str("value")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            if (value.signum() < 0) badRequest("An adjustment can't be negative")
            val wanted = targets.associate { it.key to it.value }
            val existing = campaign.adjustments.firstOrNull { ReportEngine.sameTargets(it.targets, wanted) }
            when (action) {
                "delete" -> { existing ?: notFound("No adjustment for these targets"); campaign.adjustments.remove(existing) }
                else -> {
                    val paused = if (action == "resume") false else item.get("paused")?.asBoolean ?: false
                    if (existing != null) {
                        if (action == null) existing.value = value
                        existing.paused = paused
                        existing.modifiedAt = data.now()
                    } else {
                        campaign.adjustments += StubDspAdjustment(UUID.randomUUID().toString(), targets, value, paused, data.now())
                    }
                }
            }
        }
    }

    // ---- Zeropark --------------------------------------------------------------------------------------

    private fun zpJson(c: StubCampaign, z: StubZeropark, message: String? = null) = jsonOf("dorviviaId" to c.id,
        "zeroparkId" to z.externalId, "zeroparkName" to c.name, "bid" to z.bid, "type" to "ZERO_PARK", "state" to z.status,
        "message" to message, "actions" to if (z.status == "PAUSED") listOf("BID", "RESUME") else listOf("BID", "PAUSE"))

    private fun zeropark(call: HttpCall, s: Session, path: List<String>): okhttp3.mockwebserver.MockResponse {
        val mine = data.campaigns.filter { it.clientId == s.client.id && it.zeropark != null }
        val m = call.method
        return when {
            m == "POST" && path.isEmpty() -> {
                val ids = call.jsonBody().getAsJsonArray("ids")?.map { it.asString } ?: badRequest("\"ids\" is required")
                ok(jsonOf("campaignAdjustments" to mine.filter { it.id in ids || it.zeropark!!.externalId in ids }.map { zpJson(it, it.zeropark!!) }))
            }
            m == "PUT" && path.size == 1 && path[0] in listOf("bid", "pause", "resume") -> {
                requireChange(s); requirePlan(s)
                val body = call.jsonBody()
                val ids = body.getAsJsonArray("campaignIds")?.map { it.asString } ?: badRequest("\"campaignIds\" is required")
                val bid = body.str("bid")?.toBigDecimalOrNull()
                if (path[0] == "bid" && (bid == null || bid.signum() <= 0)) badRequest("The bid must be above 0")
                val updated = mutableListOf<JsonObject>()
                val notUpdated = mutableListOf<String>()
                ids.forEach { id ->
                    val campaign = mine.firstOrNull { it.zeropark!!.externalId == id || it.id == id }
                    if (campaign == null) { notUpdated += id; return@forEach }
                    val z = campaign.zeropark!!
                    when (path[0]) { "bid" -> z.bid = bid!!; "pause" -> z.status = "PAUSED"; else -> z.status = "ACTIVE" }
                    updated += zpJson(campaign, z)
                }
                ok(jsonOf("notUpdatedCampaigns" to notUpdated, "updatedCampaigns" to updated))
            }
            m == "PUT" && path.size == 3 -> {
                requireChange(s); requirePlan(s)
                val campaign = mine.firstOrNull { it.zeropark!!.externalId == path[0] || it.id == path[0] } ?: notFound("No Zeropark campaign ${path[0]}")
                val z = campaign.zeropark!!
                if (path[1] !in ZP_ASSOCS) notFound("Unknown association ${path[1]}")
                if (path[2] !in listOf("bid", "pause", "resume")) notFound("Unknown action ${path[2]}")
                val body = call.jsonBody()
                val value = body.str("assocValue") ?: body.requireStr("assocId")
                val assoc = z.assocs.getOrPut("${path[1]}:$value") { StubZpAssoc(null, false) }
                when (path[2]) {
                    "bid" -> {
                        val bid = body.str("bid")?.toBigDecimalOrNull()
                        if (bid != null && bid.signum() <= 0) badRequest("The bid must be above 0")
                        assoc.bid = bid  // null restores the campaign's bid
                    }
                    "pause" -> assoc.paused = true
                    else -> assoc.paused = false
                }
                ok(jsonOf("bid" to jsonOf("autoBid" to false, "value" to (assoc.bid ?: z.bid)),
                    "state" to if (assoc.paused) "PAUSED" else "ACTIVE",
                    "actions" to listOf("BID", if (assoc.paused) "RESUME" else "PAUSE"), "actionData" to null))
            }
            else -> notFound("No such resource: ${call.url.encodedPath()}")
        }
    }

    companion object {
        const val NO_PLAN = "NO_PLAN"
        private val LISTS = setOf("campaign", "offer", "lander", "traffic-source", "affiliate-network")
        private val ZP_ASSOCS = setOf("target", "keyword", "source", "country", "region", "city", "mobile_carrier", "isp")
    }
}
