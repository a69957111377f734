/*
 * Builds Retrofit service proxies over three OkHttp clients that differ only in their extra
 * interceptors: none, the token interceptor, or the token and API channel interceptors. The token
 * interceptor needs a portal service for refreshing tokens, so that service is built first on the
 * client without it, which keeps refresh calls out of the token path. Properties initialize in
 * declaration order, so each client's parts must be declared above it. Callers pick a client by
 * enum or pass one directly, and each call builds a fresh Retrofit instance.
 */
package com.dorvivia.overview.client

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.google.gson.Gson
import com.dorvivia.overview.client.interceptors.ApiChannelRequestInterceptor
import com.dorvivia.overview.client.interceptors.AuthenticationHelper
import com.dorvivia.overview.client.interceptors.NoInternetInterceptor
import com.dorvivia.overview.client.interceptors.TokenInterceptor
import com.dorvivia.overview.client.portal.UserReportPreferencesProvider
import com.dorvivia.overview.client.portal.DorviviaPortal
import com.dorvivia.overview.client.portal.DorviviaPortalEndpoint
import com.dorvivia.overview.client.portal.DorviviaPortalImpl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class RetrofitServiceBuilder(
        val endpoint: String,
        authenticationHelper: AuthenticationHelper,
        gson: Gson,
        loggingInterceptorLogLevel: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.NONE,
        val reportPreferencesProvider: UserReportPreferencesProvider
) {

    private val gsonConverter = GsonConverterFactory.create(gson)
    private val apiHeaderReportInterceptor = ApiChannelRequestInterceptor(authenticationHelper)
    /**
     * One logging instance is shared by all three clients, so the level given to the constructor
     * applies to every one of them.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = loggingInterceptorLogLevel
    }

    private val unauthenticatedHttpClient: OkHttpClient = createOkHttp()
    private val tokenRefreshService: DorviviaPortal = createTokenRefreshService(unauthenticatedHttpClient)

    private val tokenInterceptor = TokenInterceptor(authenticationHelper, tokenRefreshService)
    private val authenticatedHttpClient = createOkHttp(listOf(tokenInterceptor))
    private val authenticatedWithChannelHttpClient = createOkHttp(listOf(tokenInterceptor, apiHeaderReportInterceptor))

    /**
     * Called during construction for every client, so an override runs before the subclass's own
     * properties are initialized and must not rely on them.
     */
    open fun decorateHttpClient(builder: OkHttpClient.Builder) {
    }

    private fun createOkHttp(customInterceptors: List<Interceptor> = emptyList()) = OkHttpClient.Builder().apply {
        // 90 second timeout
        readTimeout(90, TimeUnit.SECONDS)
        // Interceptors run in the order added: the no-internet check, then logging, then the
        // custom ones in list order, so the channel interceptor runs after the token interceptor.
        addInterceptor(NoInternetInterceptor())
        addInterceptor(loggingInterceptor)
        customInterceptors.forEach { addInterceptor(it) }
        decorateHttpClient(this)
    }.build()

    /**
     * Resolves to the overload taking an OkHttpClient, so the enum default of the channel client
     * does not apply here.
     */
    private fun createTokenRefreshService(httpClient: OkHttpClient): DorviviaPortal = DorviviaPortalImpl(build<DorviviaPortalEndpoint>(endpoint, httpClient), reportPreferencesProvider)

    private inline fun <reified T> build(url: String, usedHttpClient: UsedHttpClient = UsedHttpClient.AUTH_WITH_CHANNEL): T = build(url, T::class.java, usedHttpClient)

    fun <T> build(url: String, cls: Class<T>, usedHttpClient: UsedHttpClient): T {
        val httpClient = when (usedHttpClient) {
            UsedHttpClient.AUTHENTICATED -> authenticatedHttpClient
            UsedHttpClient.UNAUTHENTICATED -> unauthenticatedHttpClient
            UsedHttpClient.AUTH_WITH_CHANNEL -> authenticatedWithChannelHttpClient
        }
        return build(url, cls, httpClient)
    }

    private inline fun <reified T> build(url: String, httpClient: OkHttpClient): T = build(url, T::class.java, httpClient)

    fun <T> build(url: String, cls: Class<T>, httpClient: OkHttpClient): T {
        // Retrofit asks converter factories in the order added and uses the first non-null one, so
        // the Unit and Any factories must come before Gson, which accepts any type.
        val restAdapter = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addConverterFactory(UnitConverterFactory)
                .addConverterFactory(AnyConverterFactory)
                .addConverterFactory(gsonConverter)
                .client(httpClient)
                .build()
        return restAdapter.create(cls)
    }

    /**
     * Determines which http client use for concrete service
     */
    enum class UsedHttpClient {
        /**
         * Requests pass through the token interceptor.
         */
        AUTHENTICATED,
        /**
         * For authentication endpoint (token refresh etc.)
         */
        UNAUTHENTICATED,
        /**
         * Default. Requests pass through the token interceptor and additionally
         * through the API channel interceptor.
         */
        AUTH_WITH_CHANNEL
    }

}
