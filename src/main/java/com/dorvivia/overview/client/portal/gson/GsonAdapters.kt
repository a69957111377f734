/*
 * Assembles the Gson configuration the client uses: one GsonBuilder carrying custom adapters for
 * the threeten time types, Period, ZoneId, UUID, every report value wrapper, report rows, surveys
 * and the agricall startup response. createGson builds that configuration, and GsonProvider keeps
 * one instance of it for the string and Bundle helpers. Callers that need extra settings can take
 * createGsonBuilder and add to it before calling create.
 */
package com.dorvivia.overview.client.portal.gson

import com.google.gson.GsonBuilder
import com.dorvivia.overview.client.portal.gson.agricall.AgricallDeserializer
import com.dorvivia.overview.client.survey.Survey
import com.dorvivia.overview.model.StartupAgricallResponse
import com.dorvivia.overview.model.reports.BooleanReportValue
import com.dorvivia.overview.model.reports.DayOfWeekReportValue
import com.dorvivia.overview.model.reports.HourReportValue
import com.dorvivia.overview.model.reports.IntegerReportValue
import com.dorvivia.overview.model.reports.MonetaryReportValue
import com.dorvivia.overview.model.reports.MonthReportValue
import com.dorvivia.overview.model.reports.PercentageReportValue
import com.dorvivia.overview.model.reports.ReportTimeTable
import com.dorvivia.overview.model.reports.StringReportValue
import com.dorvivia.overview.model.time.TimeRange
import java.util.UUID
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.Period

/**
 * Each call builds a new Gson, while the helpers in this package share the single instance held by
 * GsonProvider.
 */
fun createGson(prettyPrint: Boolean = false) = createGsonBuilder(prettyPrint).create()

fun createGsonBuilder(prettyPrint: Boolean = false) = GsonBuilder().apply {
    // registerTypeAdapter binds each adapter to that exact class only, so subclasses of these
    // types fall back to Gson's default reflective handling.
    registerTypeAdapter(TimeRange::class.java, TimeRangeAdapter())
    registerTypeAdapter(Period::class.java, PeriodAdapter())
    registerTypeAdapter(ZoneId::class.java, DateTimeZoneAdapter())
    // A factory decides per requested type rather than being bound to one class; this one supplies
    // the adapter for ReportRow along with its nested parts.
    registerTypeAdapterFactory(ReportRowTypeAdapterFactory())
    registerTypeAdapter(BooleanReportValue::class.java, BooleanReportValueAdapter())
    registerTypeAdapter(StringReportValue::class.java, StringReportValueAdapter())
    registerTypeAdapter(PercentageReportValue::class.java, PercentageReportValueAdapter())
    // MonthReportValue is read and written through the numeric month adapter.
    registerTypeAdapter(MonthReportValue::class.java, NumericMonthReportValueAdapter())
    registerTypeAdapter(IntegerReportValue::class.java, IntegerReportValueAdapter())
    registerTypeAdapter(MonetaryReportValue::class.java, MonetaryReportValueAdapter())
    registerTypeAdapter(HourReportValue::class.java, HourReportValueAdapter())
    registerTypeAdapter(DayOfWeekReportValue::class.java, DayOfWeekReportValueAdapter())
    registerTypeAdapter(ZonedDateTime::class.java, ZonedDateTimeAdapter())
    registerTypeAdapter(ReportTimeTable::class.java, ReportTimeTableAdapter())
    registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
    registerTypeAdapter(LocalTime::class.java, LocalTimeAdapter())
    registerTypeAdapter(LocalDate::class.java, LocalDateAdapter())
    registerTypeAdapter(Survey::class.java, SurveyDeserializer())
    registerTypeAdapter(UUID::class.java, UUIDAdapter())
    registerTypeAdapter(Instant::class.java, InstantAdapter())
    registerTypeAdapter(StartupAgricallResponse::class.java, AgricallDeserializer<StartupAgricallResponse>())

    // This only changes the layout of the written JSON and has no effect on parsing.
    if (prettyPrint) {
        setPrettyPrinting()
    }
}
