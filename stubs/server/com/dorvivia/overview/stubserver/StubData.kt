// Replaces the stores behind the app's servers (portal API, notifications API, surveys store, support
// desk): the accounts, clients, tracked entities, statistics, notifications, surveys and tickets that
// StubServer answers from. Loaded from stub-server-data.json (stubs/data, on the class path); the hourly
// statistics are generated from each campaign's small daily table. Everything here is public and
// mutable so that tests can read what the app sent and change what the server answers, e.g.
//     server.data.account("owner@overview.test").plan = StubPlan(code = "PRO", name = "Pro")
// No account or client has a plan until test code gives it one: the server answers "NO_PLAN".
// Handlers run under synchronized(data); a test that changes data while the app talks to the server
// should hold the same lock.
package com.dorvivia.overview.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.UUID

/** A billing plan. Only test code creates one; Billing.Subscription.Plan.isOk() needs a code other than NO_PLAN. */
class StubPlan(
    var code: String,
    var name: String,
    var price: Double = 0.0,
    var includedEvents: Long = 1_000_000,
    var costPerEvent: Double = 0.00005,
    var billingCycle: String = "MONTHLY",
    var dataRetentionDays: Int = 90,
    var maximumUserAccounts: Int = 1,
    var customDomains: Int = 0,
    var features: MutableList<String> = mutableListOf(),
    var id: String = UUID.randomUUID().toString()
)

class StubMembership(var clientId: String, var role: String)

class StubAccount(
    val id: String,
    var email: String,
    var password: String,
    var firstName: String,
    var lastName: String,
    var role: String?,
    var timezone: String,
    /** The code the MFA device would show; null = MFA off. */
    var mfaCode: String?,
    val memberships: MutableList<StubMembership>,
    var defaultClientId: String,
    var defaultHomeScreen: String?,
    var currency: String,
    var created: Instant,
    var emailBounced: Boolean = false,
    var version: Int = 1,
    /** Unpaid unless a test sets it (see effectivePlan). */
    var plan: StubPlan? = null,
    /** Bookmarks (name -> bookmark URL text) per client id. */
    val bookmarks: MutableMap<String, MutableMap<String, String>> = mutableMapOf(),
    var reportPreference: JsonObject = JsonObject(),
    val featuresShown: MutableList<String> = mutableListOf(),
    /** Notification category -> ENABLED | DISABLED; categories not named here have their default. */
    val notificationPreferences: MutableMap<String, String> = mutableMapOf()
)

class StubCustomConversion(
    val index: Int, var name: String, var parameters: List<String>, var removed: Boolean = false,
    var includeInConversions: Boolean = true, var includeInRevenue: Boolean = true,
    var sendPostbackToTrafficSource: Boolean = false, var includeInCost: Boolean = false
)

class StubBalance(var deposit: BigDecimal, var creditLimit: BigDecimal)

class StubClient(
    val id: String,
    var name: String?,
    var created: Instant,
    var referrerToken: String,
    val features: MutableList<String>,
    val toggles: MutableList<String>,
    var currency: String,
    val customConversions: MutableList<StubCustomConversion>,
    /** Per sub-account (OPERATIONAL, REFERRAL, DSP): deposit and credit limit; DSP spend is taken off the DSP deposit. */
    val balances: MutableMap<String, StubBalance>,
    var customNotificationsLimit: Int = 10,
    var rulesInNotificationLimit: Int = 10,
    var entitiesInNotificationLimit: Int = 20,
    /** Unpaid unless a test sets it; takes precedence over the account's plan. */
    var plan: StubPlan? = null
)

open class StubEntity(val id: String, val clientId: String, var name: String, var created: Instant,
                      var archived: Boolean, val tags: MutableList<String>)

class StubAffiliateNetwork(id: String, clientId: String, name: String, created: Instant, archived: Boolean) :
    StubEntity(id, clientId, name, created, archived, mutableListOf())

class StubCustomVariable(val index: Int, val name: String, val parameter: String, val placeholder: String,
                         val trackedInReports: Boolean)

class StubTrafficSource(id: String, clientId: String, name: String, created: Instant, archived: Boolean,
                        var type: String, var predefinedType: String?, var postbackUrl: String?,
                        val customVariables: MutableList<StubCustomVariable>) :
    StubEntity(id, clientId, name, created, archived, mutableListOf())

class StubOffer(id: String, clientId: String, name: String, created: Instant, archived: Boolean, tags: MutableList<String>,
                var url: String, var payout: BigDecimal, var affiliateNetworkId: String?, var countryCode: String?,
                /** Conversions of this offer also count as customConversions<n> / customRevenue<n>. */
                var customConversionIndex: Int?, var dailyCap: Int?) :
    StubEntity(id, clientId, name, created, archived, tags)

class StubLander(id: String, clientId: String, name: String, created: Instant, archived: Boolean, tags: MutableList<String>,
                 var url: String, var numberOfOffers: Int) :
    StubEntity(id, clientId, name, created, archived, tags)

class StubPath(val offerId: String, val landerId: String?, val share: Double)

/** One slice of a campaign's audience: report fields (countryCode, os, customVariable1, siteId, ...) and its share. */
class StubSegment(val share: Double, val attrs: MutableMap<String, String>)

class StubDailyFigures(val visits: Int, val clicks: Int, val conversions: Int)

class StubZpAssoc(var bid: BigDecimal?, var paused: Boolean)

class StubZeropark(val externalId: String, var bid: BigDecimal, var status: String,
                   /** "<assoc>:<value>" (assoc lower case, e.g. "country:US") -> bid/pause override. */
                   val assocs: MutableMap<String, StubZpAssoc>)

class StubCampaign(id: String, clientId: String, name: String, created: Instant, archived: Boolean, tags: MutableList<String>,
                   var trafficSourceId: String, var type: String, var countryCode: String?,
                   var costModel: String, var costValue: BigDecimal, var url: String,
                   val paths: List<StubPath>, val segments: List<StubSegment>, val daily: List<StubDailyFigures>,
                   val impressionsPerVisit: Double, val bidsPerImpression: Double,
                   var zeropark: StubZeropark?, var dspCampaignId: String?) :
    StubEntity(id, clientId, name, created, archived, tags)

class StubDspTarget(val key: String, val value: String, val negate: Boolean?, val name: String?)

class StubDspAdjustment(val id: String, val targets: List<StubDspTarget>, var value: BigDecimal, var paused: Boolean,
                        var modifiedAt: Instant)

class StubDspCampaign(val id: String, val clientId: String, var name: String, var status: String,
                      var approvalStatus: String, var rejectionComment: String?,
                      var bid: BigDecimal, var dailyBudget: BigDecimal, var totalBudget: BigDecimal,
                      var trackingCampaignId: String?, var externalPixel: String?,
                      val adjustments: MutableList<StubDspAdjustment>)

/** One hour of one campaign path in one audience segment. */
class StatRow(
    val campaign: StubCampaign, val offer: StubOffer, val lander: StubLander?, val segment: StubSegment,
    val hour: Instant,
    val visits: Long, val clicks: Long, val conversions: Long, val impressions: Long, val bids: Long,
    val revenue: Double, val cost: Double
)

enum class TokenKind { INTEGRATION, SESSION }

class IssuedToken(val value: String, val kind: TokenKind, val accountId: String, val accessKeyId: String?,
                  val issuedAt: Instant, var expiresAt: Instant, var revoked: Boolean = false)

class AccessKey(val id: String, val key: String, val accountId: String, val name: String, val appId: String,
                val created: Instant, var revoked: Boolean = false)

class StubFeedback(var edited: Instant, var score: Int?, var comment: String?)

class StubInboxItem(val id: String, val clientId: String, val accountId: String, val created: Instant,
                    var seen: Instant?, var read: Instant?, var deleted: Instant?,
                    var title: String, var body: String, var category: String?, val extras: MutableMap<String, String>,
                    var feedback: StubFeedback? = null)

class FeedbackRecord(val itemId: String, val accountId: String, val score: Int?, val comment: String?, val received: Instant)

class StubDevice(val token: String, val deviceType: String, val deviceInfo: JsonObject, val accountId: String,
                 val clientId: String, val registered: Instant)

class StubRuleCondition(val column: String, val relation: String, val threshold: Double)

class StubCustomRule(val id: String, val clientId: String, var name: String, var entityType: String,
                     val entityIds: MutableList<String>, var timeRangeHours: Long,
                     val conditions: MutableList<StubRuleCondition>, var state: String)

class StubNotificationCategory(val category: String, val title: String, val subtitle: String?, val defaultValue: String)

class SurveyAnswerRecord(val surveyId: String, val name: String, val body: JsonObject, val received: Instant)

class TicketRecord(val id: Long, val email: String, val subject: String, val description: String, val status: Int,
                   val priority: Int, val source: Int, val groupId: Long?, val productId: Long?, val emailConfigId: Long?,
                   val tags: List<String>, val body: JsonObject, val received: Instant)

/** [clock] is "now" for tokens, date ranges and the statistics; after changing it or [statDays], call [generateStats]. */
class StubData(var clock: Clock = Clock.systemUTC()) {
    var sessionTtl: Duration = Duration.ofHours(4)
    var integrationTokenTtl: Duration = Duration.ofMinutes(30)
    /** Days of hourly statistics, ending tomorrow (UTC); reports see the hours before "now". */
    var statDays: Int = 62
    var supportApiKey: String = "local-support-key"
    var hourWeights: List<Double> = List(24) { 1.0 }
    val timezones = mutableListOf<String>()
    val notificationCategories = mutableListOf<StubNotificationCategory>()

    val accounts = mutableListOf<StubAccount>()
    val clients = mutableListOf<StubClient>()
    val affiliateNetworks = mutableListOf<StubAffiliateNetwork>()
    val trafficSources = mutableListOf<StubTrafficSource>()
    val offers = mutableListOf<StubOffer>()
    val landers = mutableListOf<StubLander>()
    val campaigns = mutableListOf<StubCampaign>()
    val dspCampaigns = mutableListOf<StubDspCampaign>()
    val stats = mutableListOf<StatRow>()

    val tokens = mutableListOf<IssuedToken>()
    val accessKeys = mutableListOf<AccessKey>()

    val inbox = mutableListOf<StubInboxItem>()
    val feedback = mutableListOf<FeedbackRecord>()
    val devices = mutableListOf<StubDevice>()
    /** Tokens the app unregistered (DELETE notification/device/{token}), in order. */
    val unregisteredDevices = mutableListOf<String>()
    val customRules = mutableListOf<StubCustomRule>()

    /** Survey id -> the survey as the store keeps it ({"description", "q1": {"thumbs"|"open"|"multichoice"...}}). */
    val surveys = mutableMapOf<String, JsonObject>()
    val surveyAnswers = mutableListOf<SurveyAnswerRecord>()
    val tickets = mutableListOf<TicketRecord>()

    /** "METHOD /path?query" of every request, in order. */
    val requests = mutableListOf<String>()

    fun now(): Instant = clock.instant()

    fun account(email: String) = accounts.first { it.email.equals(email, ignoreCase = true) }
    fun client(id: String) = clients.first { it.id == id }
    fun campaign(id: String) = campaigns.firstOrNull { it.id == id }
    fun offer(id: String) = offers.firstOrNull { it.id == id }
    fun lander(id: String) = landers.firstOrNull { it.id == id }
    fun trafficSource(id: String) = trafficSources.firstOrNull { it.id == id }
    fun affiliateNetwork(id: String) = affiliateNetworks.firstOrNull { it.id == id }
    fun dspCampaign(id: String) = dspCampaigns.firstOrNull { it.id == id }

    /** The plan that billing answers with for this user in this client: the client's, else the account's, else none. */
    fun effectivePlan(account: StubAccount, client: StubClient): StubPlan? = client.plan ?: account.plan

    /** (Re)builds [stats] from every campaign's daily table, for the [statDays] days up to tomorrow (UTC). */
    fun generateStats() {
        stats.clear()
        val today = now().atZone(ZoneOffset.UTC).toLocalDate()
        val first = today.minusDays(statDays.toLong() - 2)
        val weightSum = hourWeights.sum()
        campaigns.forEachIndexed { campaignIndex, campaign ->
            if (campaign.daily.isEmpty() || campaign.paths.isEmpty() || campaign.segments.isEmpty()) return@forEachIndexed
            val cells = campaign.paths.flatMap { path -> campaign.segments.map { segment -> path to segment } }
            val cellWeights = cells.map { (path, segment) -> path.share * segment.share }
            for (dayIndex in 0 until statDays) {
                val day = first.plusDays(dayIndex.toLong())
                val figures = campaign.daily[Math.floorMod(day.toEpochDay(), campaign.daily.size.toLong()).toInt()]
                val clickRate = if (figures.visits > 0) figures.clicks.toDouble() / figures.visits else 0.0
                val conversionRate = if (figures.clicks > 0) figures.conversions.toDouble() / figures.clicks else 0.0
                val hourVisits = spread(figures.visits.toLong(), hourWeights.map { it / weightSum })
                for (hour in 0 until 24) {
                    if (hourVisits[hour] == 0L) continue
                    val hourStart = day.atStartOfDay().plusHours(hour.toLong()).toInstant(ZoneOffset.UTC)
                    val cellVisits = spread(hourVisits[hour], cellWeights)
                    cells.forEachIndexed { cellIndex, (path, segment) ->
                        val visits = cellVisits[cellIndex]
                        if (visits == 0L) return@forEachIndexed
                        val seed = ((campaignIndex * 1_000_003L + day.toEpochDay()) * 31 + hour) * 131 + cellIndex
                        val clicks = dither(visits * clickRate, seed)
                        val conversions = dither(clicks * conversionRate, seed + 7)
                        val impressions = dither(visits * campaign.impressionsPerVisit, seed + 13)
                        val bids = dither(impressions * campaign.bidsPerImpression, seed + 17)
                        val offer = offer(path.offerId) ?: return@forEachIndexed
                        val cost = when (campaign.costModel) {
                            "CPC", "AUTO" -> campaign.costValue.toDouble() * visits
                            "CPM" -> campaign.costValue.toDouble() * impressions / 1000.0
                            "CPA" -> campaign.costValue.toDouble() * conversions
                            else -> 0.0
                        }
                        stats.add(StatRow(campaign, offer, path.landerId?.let { lander(it) }, segment, hourStart,
                            visits, clicks, conversions, impressions, bids, offer.payout.toDouble() * conversions, cost))
                    }
                }
            }
        }
    }

    /** Splits total into parts by weight (largest remainder), so the parts add up to total. */
    private fun spread(total: Long, weights: List<Double>): LongArray {
        val sum = weights.sum()
        val exact = weights.map { if (sum > 0) total * it / sum else 0.0 }
        val parts = LongArray(weights.size) { Math.floor(exact[it]).toLong() }
        var left = total - parts.sum()
        exact.indices.sortedByDescending { exact[it] - parts[it] }.forEach { if (left > 0) { parts[it]++; left-- } }
        return parts
    }

    /** Rounds x down or up, up with the probability of its fraction, from a fixed seed (same data on every start). */
    private fun dither(x: Double, seed: Long): Long {
        var z = seed * -0x61c8864680b583ebL
        z = (z xor (z ushr 30)) * -0x40a7b892e31b1a47L
        z = (z xor (z ushr 27)) * -0x6b2fb644ecceee15L
        z = z xor (z ushr 31)
        val u = (z ushr 11).toDouble() / (1L shl 53).toDouble()
        val floor = Math.floor(x)
        return floor.toLong() + if (x - floor > u) 1 else 0
    }

    companion object {
        const val RESOURCE = "stub-server-data.json"

        /** Reads the data file from the class path (or the given file) and generates the statistics. */
        fun load(file: java.io.File? = null, clock: Clock = Clock.systemUTC()): StubData {
            val text = if (file != null) file.readText() else {
                val stream = StubData::class.java.classLoader.getResourceAsStream(RESOURCE)
                    ?: throw IllegalStateException("$RESOURCE is not on the class path (stubs/data)")
                stream.bufferedReader().use { it.readText() }
            }
            return StubData(clock).apply {
                read(JsonParser().parse(text).asJsonObject)
                generateStats()
            }
        }
    }

    private fun read(root: JsonObject) {
        val now = now()
        fun JsonObject.s(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString
            ?: throw IllegalArgumentException("$RESOURCE: missing \"$key\" in $this")
        fun JsonObject.so(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString
        fun JsonObject.d(key: String, default: Double): Double = get(key)?.takeIf { !it.isJsonNull }?.asDouble ?: default
        fun JsonObject.b(key: String): Boolean = get(key)?.takeIf { !it.isJsonNull }?.asBoolean ?: false
        fun JsonObject.objs(key: String): List<JsonObject> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject } ?: emptyList()
        fun JsonObject.strs(key: String): MutableList<String> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }?.toMutableList() ?: mutableListOf()
        fun JsonObject.map(key: String): Map<String, String> = get(key)?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap()
        fun JsonObject.created(): Instant = now.minus(Duration.ofDays(get("createdDaysAgo")?.asLong ?: 365))
        fun JsonObject.money(key: String): BigDecimal = BigDecimal(s(key))

        root.getAsJsonObject("settings")?.let {
            sessionTtl = Duration.ofMinutes(it.d("sessionTtlMinutes", 240.0).toLong())
            integrationTokenTtl = Duration.ofMinutes(it.d("integrationTokenTtlMinutes", 30.0).toLong())
            statDays = it.d("statDays", 62.0).toInt()
            supportApiKey = it.so("supportApiKey") ?: supportApiKey
        }
        root.getAsJsonArray("hourWeights")?.let { weights -> hourWeights = weights.map { it.asDouble } }
        timezones += root.strs("timezones")
        root.objs("notificationCategories").forEach {
            notificationCategories += StubNotificationCategory(it.s("category"), it.s("title"), it.so("subtitle"), it.so("default") ?: "ENABLED")
        }
        root.objs("clients").forEach { c ->
            clients += StubClient(c.s("id"), c.so("name"), c.created(), c.s("referrerToken"), c.strs("features"), c.strs("toggles"),
                c.so("currency") ?: "USD",
                c.objs("customConversions").map {
                    StubCustomConversion(it.get("index").asInt, it.s("name"), it.strs("parameters"), it.b("removed"),
                        it.get("includeInConversions")?.asBoolean ?: true, it.get("includeInRevenue")?.asBoolean ?: true,
                        it.b("sendPostbackToTrafficSource"), it.b("includeInCost"))
                }.toMutableList(),
                (c.getAsJsonObject("balances")?.entrySet() ?: emptySet<Map.Entry<String, JsonElement>>()).associate {
                    it.key to StubBalance(it.value.asJsonObject.money("deposit"), it.value.asJsonObject.money("creditLimit"))
                }.toMutableMap()
            ).apply {
                c.getAsJsonObject("customNotificationLimits")?.let {
                    customNotificationsLimit = it.get("customNotificationsLimit").asInt
                    rulesInNotificationLimit = it.get("rulesInNotificationLimit").asInt
                    entitiesInNotificationLimit = it.get("entitiesInNotificationLimit").asInt
                }
            }
        }
        root.objs("accounts").forEach { a ->
            accounts += StubAccount(a.s("id"), a.s("email"), a.s("password"), a.s("firstName"), a.s("lastName"), a.so("role"),
                a.s("timezone"), a.so("mfaCode"),
                a.objs("memberships").map { StubMembership(it.s("clientId"), it.s("role")) }.toMutableList(),
                a.s("defaultClientId"), a.so("defaultHomeScreen"), a.so("currency") ?: "USD", a.created()
            ).apply {
                a.getAsJsonObject("bookmarks")?.entrySet()?.forEach { (clientId, marks) ->
                    bookmarks[clientId] = marks.asJsonObject.entrySet().associate { it.key to it.value.asString }.toMutableMap()
                }
                a.getAsJsonObject("reportPreference")?.let { reportPreference = it }
                featuresShown += a.strs("featuresShown")
                notificationPreferences += a.map("notificationPreferences")
            }
        }
        root.objs("affiliateNetworks").forEach {
            affiliateNetworks += StubAffiliateNetwork(it.s("id"), it.s("clientId"), it.s("name"), it.created(), it.b("archived"))
        }
        root.objs("trafficSources").forEach { t ->
            trafficSources += StubTrafficSource(t.s("id"), t.s("clientId"), t.s("name"), t.created(), t.b("archived"),
                t.so("type") ?: "CUSTOM", t.so("predefinedType"), t.so("postbackUrl"),
                t.objs("customVariables").map {
                    StubCustomVariable(it.get("index").asInt, it.s("name"), it.s("parameter"), it.s("placeholder"),
                        it.get("trackedInReports")?.asBoolean ?: true)
                }.toMutableList())
        }
        root.objs("offers").forEach { o ->
            offers += StubOffer(o.s("id"), o.s("clientId"), o.s("name"), o.created(), o.b("archived"), o.strs("tags"),
                o.s("url"), o.money("payout"), o.so("affiliateNetworkId"), o.so("countryCode"),
                o.get("customConversionIndex")?.asInt, o.get("dailyCap")?.asInt)
        }
        root.objs("landers").forEach { l ->
            landers += StubLander(l.s("id"), l.s("clientId"), l.s("name"), l.created(), l.b("archived"), l.strs("tags"),
                l.s("url"), l.get("numberOfOffers")?.asInt ?: 1)
        }
        val audiences = root.getAsJsonObject("audiences")
        root.objs("campaigns").forEach { c ->
            val extras = c.objs("segmentExtras")
            val segments = (audiences?.getAsJsonArray(c.s("audience"))?.map { it.asJsonObject } ?: emptyList())
                .mapIndexed { i, seg ->
                    StubSegment(seg.get("share").asDouble,
                        (seg.entrySet().filter { it.key != "share" }.associate { it.key to it.value.asString } +
                            (extras.getOrNull(i)?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap())).toMutableMap())
                }
            val cost = c.getAsJsonObject("costModel")
            campaigns += StubCampaign(c.s("id"), c.s("clientId"), c.s("name"), c.created(), c.b("archived"), c.strs("tags"),
                c.s("trafficSourceId"), c.so("type") ?: "CUSTOM", c.so("countryCode"),
                cost?.so("type") ?: "NOT_TRACKED", cost?.so("value")?.let { BigDecimal(it) } ?: BigDecimal.ZERO, c.s("url"),
                c.objs("paths").map { StubPath(it.s("offerId"), it.so("landerId"), it.get("share").asDouble) },
                segments,
                (c.getAsJsonArray("daily")?.map { day -> day.asJsonArray.let { StubDailyFigures(it[0].asInt, it[1].asInt, it[2].asInt) } } ?: emptyList()),
                c.d("impressionsPerVisit", 0.0), c.d("bidsPerImpression", 0.0),
                c.getAsJsonObject("zeropark")?.let { z ->
                    StubZeropark(z.s("externalId"), z.money("bid"), z.so("status") ?: "ACTIVE",
                        (z.getAsJsonObject("assocs")?.entrySet() ?: emptySet<Map.Entry<String, JsonElement>>()).associate {
                            val o = it.value.asJsonObject
                            it.key to StubZpAssoc(o.so("bid")?.let { bid -> BigDecimal(bid) }, o.b("paused"))
                        }.toMutableMap())
                },
                c.so("dspCampaignId"))
        }
        root.objs("dspCampaigns").forEach { d ->
            dspCampaigns += StubDspCampaign(d.s("id"), d.s("clientId"), d.s("name"), d.s("status"), d.so("approvalStatus") ?: "APPROVED",
                d.so("rejectionComment"), d.money("bid"), d.money("dailyBudget"), d.money("totalBudget"),
                d.so("trackingCampaignId"), d.so("externalPixel"),
                d.objs("adjustments").map { a ->
                    StubDspAdjustment(a.s("id"), a.objs("targets").map {
                        StubDspTarget(it.s("key"), it.s("value"), it.get("negate")?.asBoolean, it.so("name"))
                    }, a.money("value"), a.b("paused"), now.minus(Duration.ofDays(3)))
                }.toMutableList())
        }
        root.objs("inbox").forEach { n ->
            val id = n.so("id") ?: UUID.nameUUIDFromBytes("inbox:${inbox.size}:${n.s("title")}".toByteArray()).toString()
            val created = now.minus(Duration.ofMinutes((n.d("hoursAgo", 1.0) * 60).toLong()))
            inbox += StubInboxItem(id, n.s("clientId"), account(n.s("account")).id, created,
                if (n.b("seen")) created.plusSeconds(600) else null, if (n.b("read")) created.plusSeconds(900) else null, null,
                n.s("title"), n.s("body"), n.so("category"), n.map("extras").toMutableMap())
        }
        root.objs("customNotifications").forEach { r ->
            customRules += StubCustomRule(r.s("id"), r.s("clientId"), r.s("name"), r.s("entityType"), r.strs("entityIds"),
                r.get("timeRangeHours").asLong,
                r.objs("rules").map { StubRuleCondition(it.s("column"), it.s("relation"), it.get("threshold").asDouble) }.toMutableList(),
                r.so("state") ?: "ACTIVE")
        }
        root.getAsJsonObject("surveys")?.entrySet()?.forEach { surveys[it.key] = it.value.asJsonObject }
    }
}
