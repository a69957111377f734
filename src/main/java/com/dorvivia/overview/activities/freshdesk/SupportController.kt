/*
 * Checks a support question from the form and, if it passes, sends it as a ticket through a
 * Retrofit client that is built on first use. init fills in and locks the email field for a
 * signed-in profile that is not the guest login; otherwise the field stays editable. sendQuestion
 * shows an inline error for each failed check. Only when both checks pass does it start a
 * coroutine that disables input, shows loading, creates the ticket, then shows success and
 * finishes the activity. Any throwable goes to errorDisplay, and input is re-enabled with the
 * content shown in every case.
 */
package com.dorvivia.overview.activities.freshdesk

import android.util.Patterns

import com.beltenex.needle.ApplicationInjected
import com.beltenex.needle.NeedleLocator
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.dorvivia.overview.Configuration
import com.dorvivia.overview.activities.freshdesk.client.FreshDeskAuthInterceptor
import com.dorvivia.overview.activities.freshdesk.client.SupportEndpoint
import com.dorvivia.overview.activities.freshdesk.client.Ticket
import com.dorvivia.overview.backend.SessionManager
import com.dorvivia.overview.client.AnyConverterFactory
import com.dorvivia.overview.client.UnitConverterFactory

import okhttp3.OkHttpClient
import retrofit2.Retrofit

import java.util.concurrent.TimeUnit

class SupportController(contract: SupportContract): SupportContract by contract, ApplicationInjected
{
    // Resolved through the locator on first access and cached after that.
    private val sessionManager by NeedleLocator.LazyCachedValue<SessionManager>(this, SessionManager::class.java)
    private val config by NeedleLocator.LazyCachedValue<Configuration>(this, Configuration::class.java)
    // Built the first time a ticket is sent, so config is read then rather than when the
    // controller is constructed.
    private val supportClient by lazy { prepareSupportClient() }

    private fun prepareSupportClient(): SupportClient
    {

        val okHttpClient = with(OkHttpClient.Builder())
        {
            // Reads may take up to 90 seconds; the interceptor adds the configured API key to
            // every request.
            readTimeout(90, TimeUnit.SECONDS)
            addInterceptor(FreshDeskAuthInterceptor(config.freshDeskApiKey))

            build()
        }

        val retrofitClient = with(Retrofit.Builder())
        {
            baseUrl(config.supportEndpoint)
            addCallAdapterFactory(CoroutineCallAdapterFactory())
            // Retrofit tries converter factories in the order they are added, so the Unit and Any
            // factories get first claim on a type before Gson handles the rest.
            addConverterFactory(UnitConverterFactory)
            addConverterFactory(AnyConverterFactory)
            addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            client(okHttpClient)

            build()
        }

        val endpoint = retrofitClient.create(SupportEndpoint::class.java)
        return SupportClientImpl(endpoint)
    }

    fun init()
    {
        display.init()

        val userEmail = sessionManager.currentProfile?.email
        // A missing profile, a missing email or the configured guest login all leave email null,
        // so the user must type an address.
        val email = userEmail?.takeIf { it != config.guestLogin }

        if (email != null)
        {
            display.email = email
            display.emailEnabled = false
        }
        else
        {
            display.emailEnabled = true
        }
    }

    fun isValidEmailAddress(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun sendQuestion(subject: String, message: String, email: String)
    {
        display.clearErrors()

        // Both checks run before any error is shown, so a form that fails both displays both
        // messages at once.
        val isMessageNotEmpty = message.isNotEmpty()
        val isEmailValid = isValidEmailAddress(email)

        if (!isMessageNotEmpty)
        {
            display.showEmptyContentInfo()
        }

        if (!isEmailValid)
        {
            display.showEmailValidationError()
        }

        if (isMessageNotEmpty && isEmailValid)
        {
            launch()
            {
                try
                {
                    // Input stays disabled for the whole request; the finally block re-enables it
                    // after success and after failure.
                    display.isEnabled = false

                    val activeEmail = when
                    {
                        email.isNotBlank() -> email
                        else -> throw Exception("User email is not available")
                    }
                    val activeSubject = when
                    {
                        // Only an empty subject gets the default text; a subject of spaces is
                        // kept, because isNotEmpty counts spaces.
                        subject.isNotEmpty() -> subject
                        else -> "Question/feedback from Android app user"
                    }

                    display.showLoading()

                    // Only email, subject and message come from the user; the numeric values and
                    // tags are the same on every call.
                    supportClient.createTicket(Ticket(
                            activeEmail,
                            activeSubject,
                            message,
                            31000038640L,
                            31000000477L,
                            8,
                            31000114439L,
                            arrayOf("androidApp", "dorvivia"),
                            2,
                            2))

                    display.showSuccessInfo()

                    // Reached only if createTicket returns without throwing.
                    finishActivity()
                }
                catch (throwable: Throwable)
                {
                    errorDisplay.handleError(throwable)
                }
                finally
                {
                    display.isEnabled = true

                    display.showContent()
                }
            }
        }
    }
}
