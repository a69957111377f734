// Replaces the app's four servers, which can't be had here, with one working server on 127.0.0.1:
//   /portal/...                 the portal API (DorviviaPortalEndpoint) and, under /portal/notification/...,
//                               the notifications API (NotificationApiEndpoint)        -> PortalApi, NotificationsApi
//   /surveys/{id}.json, /answers/{id}.json   the surveys store (SurveysEndpoint)      -> SurveysApi
//   /support/api/v2/tickets     the support desk (SupportEndpoint)                     -> SupportApi
//   /images/...                 the images the data names (creatives), all one placeholder: creative-placeholder.png
// It is okhttp's MockWebServer with one dispatcher; every answer is worked out from StubData (no canned
// answers). Tests start it in-process: val server = StubServer().start() (a free port; portalUrl(), rootUrl(),
// supportUrl() for the app's Configuration), then read or change server.data, and shutdown(). Alone:
// StubServerMain (port 8780, as the app's res/values/config.xml says), see README.
package com.dorvivia.overview.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CountDownLatch

class StubServer(val data: StubData = StubData.load()) {
    init {
        // MockWebServer logs two lines per request; tests read data.requests instead
        LOG.level = java.util.logging.Level.WARNING
    }

    private val server = MockWebServer()
    private val portal = PortalApi(data)
    private val notifications = NotificationsApi(data, portal)
    private val surveys = SurveysApi(data)
    private val support = SupportApi(data)

    val port: Int get() = server.port

    fun start(port: Int = 0): StubServer {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), port)
        // the data names its images at the start command's address; they are served at this server's own
        synchronized(data) {
            data.campaigns.flatMap { it.segments }.forEach { s ->
                s.attrs.replaceAll { _, v -> if (v.startsWith(DATA_ROOT)) rootUrl() + v.removePrefix(DATA_ROOT) else v }
            }
        }
        return this
    }

    fun rootUrl(): String = "http://127.0.0.1:$port/"
    fun portalUrl(): String = rootUrl() + "portal/"
    fun supportUrl(): String = rootUrl() + "support/"

    fun shutdown() = server.shutdown()

    private fun handle(request: RecordedRequest): MockResponse = synchronized(data) {
        val url = request.requestUrl
        data.requests += "${request.method} ${request.path}"
        val call = HttpCall(request, url, url.pathSegments().filter { it.isNotEmpty() })
        try {
            val segments = call.segments
            when {
                segments.firstOrNull() == "portal" && segments.getOrNull(1) == "notification" ->
                    notifications.handle(call, segments.drop(2))
                segments.firstOrNull() == "portal" -> portal.handle(call, segments.drop(1))
                segments.firstOrNull() == "support" -> support.handle(call, segments.drop(1))
                segments.size == 2 && segments[0] in listOf("surveys", "answers") -> surveys.handle(call, segments)
                segments.firstOrNull() == "images" && data.campaigns.any { c -> c.segments.any {
                    rootUrl() + url.encodedPath().removePrefix("/") in it.attrs.values } } -> image()
                else -> throw HttpError(404, "NOT_FOUND", "No such resource: ${url.encodedPath()}")
            }
        } catch (e: HttpError) {
            when {
                call.segments.firstOrNull() == "portal" -> portalError(e)
                e.plainBody != null -> json(e.status, e.plainBody)
                else -> json(e.status, JsonObject().apply { addProperty("error", e.description) })
            }
        } catch (e: Exception) {
            portalError(HttpError(500, "INTERNAL_ERROR", e.toString()))
        }
    }

    /** The placeholder from the class path (stubs/data), else from stubs/data under the working directory, as StubServerMain's data. */
    private val placeholder: ByteArray by lazy {
        StubServer::class.java.classLoader.getResourceAsStream(PLACEHOLDER)?.use { it.readBytes() }
            ?: java.io.File("stubs/data/$PLACEHOLDER").readBytes()
    }

    private fun image(): MockResponse = MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
        .setBody(okio.Buffer().write(placeholder))

    companion object {
        /** Where the data file names its images: the start command's address. */
        const val DATA_ROOT = "http://127.0.0.1:8780/"
        const val PLACEHOLDER = "creative-placeholder.png"

        /** Held here: java.util.logging keeps loggers only weakly, which would drop the level set above. */
        val LOG: java.util.logging.Logger = java.util.logging.Logger.getLogger(MockWebServer::class.java.name)
    }
}

/**
 * Starts the server alone on 127.0.0.1:8780 (or the port given as first argument) with the data file given as
 * second argument, else stubs/data/stub-server-data.json under the working directory, else the class path's,
 * and waits until killed. Its class path must not hold android-all (okhttp would then take the JVM for Android).
 */
object StubServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val port = args.getOrNull(0)?.toInt() ?: 8780
        val file = args.getOrNull(1) ?: "stubs/data/${StubData.RESOURCE}".takeIf { java.io.File(it).isFile }
        val data = file?.let { StubData.load(java.io.File(it)) } ?: StubData.load()
        val server = StubServer(data).start(port)
        StubServer.LOG.level = java.util.logging.Level.INFO
        println("Stub server (portal, notifications, surveys, support) on ${server.rootUrl()}" +
            " - portal ${server.portalUrl()}, support ${server.supportUrl()}")
        Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
        CountDownLatch(1).await()
    }
}

/** A failed request: HTTP status plus the portal error code (model/ErrorCode) and text. */
class HttpError(val status: Int, val code: String, val description: String,
                val messages: List<String> = emptyList(), val plainBody: JsonElement? = null) : Exception(description)

class HttpCall(val request: RecordedRequest, val url: HttpUrl, val segments: List<String>) {
    val method: String get() = request.method
    val bodyText: String by lazy { request.body.clone().readUtf8() }

    fun query(name: String): String? = url.queryParameter(name)
    fun queryAll(name: String): List<String> = url.queryParameterValues(name).filterNotNull()
    fun header(name: String): String? = request.getHeader(name)

    /** The body as a JSON object; 400 when it is missing or not an object. */
    fun jsonBody(): JsonObject = try {
        JsonParser().parse(bodyText).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    } ?: throw HttpError(400, "BAD_REQUEST", "The request body must be a JSON object")
}

val gson = GsonBuilder().serializeNulls().create()

fun json(status: Int, body: JsonElement): MockResponse = MockResponse().setResponseCode(status)
    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

fun ok(body: JsonElement) = json(200, body)
fun ok(body: Any?) = json(200, gson.toJsonTree(body))
/** Success without content: 200 with an empty body, since Retrofit leaves the body of a 204 null and the app's Deferred<Unit> calls then fail. */
fun noContent(): MockResponse = MockResponse().setResponseCode(200).setBody("")

fun portalError(e: HttpError): MockResponse = json(e.status, JsonObject().apply {
    add("error", JsonObject().apply {
        addProperty("code", e.code)
        addProperty("description", e.description)
        add("messages", gson.toJsonTree(e.messages))
        addProperty("webRequestId", UUID.randomUUID().toString())
        addProperty("time", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString())
    })
})

fun badRequest(description: String): Nothing = throw HttpError(400, "ARGUMENT_INVALID", description)
fun notFound(description: String): Nothing = throw HttpError(404, "NOT_FOUND", description)

fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
fun JsonObject.requireStr(key: String): String = str(key)?.takeIf { it.isNotBlank() } ?: badRequest("\"$key\" is required")

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (key, value) -> add(key, toJson(value)) }
}

fun toJson(value: Any?): JsonElement = when (value) {
    is JsonElement -> value
    is java.time.Instant, is java.time.ZonedDateTime, is java.time.LocalDateTime, is java.time.LocalDate -> JsonPrimitive(value.toString())
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> add(k.toString(), toJson(v)) } }
    is Iterable<*> -> com.google.gson.JsonArray().apply { value.forEach { add(toJson(it)) } }
    else -> gson.toJsonTree(value)
}
