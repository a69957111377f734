package com.dorvivia.overview.client.portal.gson

import com.google.gson.r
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
import org.threeten.bp.D
import org.threeten.bp.J
import org.threeten.bp.h
import org.threeten.bp.k
import org.threeten.bp.n
import org.threeten.bp.q
import org.threeten.bp.y

/**
 * Each call starts from a fresh builder, so each call returns a separate instance; the shared one
 * is in GsonProvider.
 */
fun createGson(prettyPrint: Boolean = false) = createGsonBuilder(prettyPrint).a()

/**
 * Returned unbuilt, so more registrations can be added before building.
 */
fun createGsonBuilder(prettyPrint: Boolean = false) = r().apply {
    a(TimeRange::class.java, TimeRangeAdapter())
    a(y::class.java, PeriodAdapter())
    a(D::class.java, DateTimeZoneAdapter())
    // ReportRow goes through a factory rather than a plain adapter, so its nested parts can be
    // read from and written into the row's own JSON object.
    a(ReportRowTypeAdapterFactory())
    a(BooleanReportValue::class.java, BooleanReportValueAdapter())
    a(StringReportValue::class.java, StringReportValueAdapter())
    a(PercentageReportValue::class.java, PercentageReportValueAdapter())
    a(MonthReportValue::class.java, NumericMonthReportValueAdapter())
    a(IntegerReportValue::class.java, IntegerReportValueAdapter())
    a(MonetaryReportValue::class.java, MonetaryReportValueAdapter())
    a(HourReportValue::class.java, HourReportValueAdapter())
    a(DayOfWeekReportValue::class.java, DayOfWeekReportValueAdapter())
    a(J::class.java, ZonedDateTimeAdapter())
    a(ReportTimeTable::class.java, ReportTimeTableAdapter())
    a(n::class.java, LocalDateTimeAdapter())
    a(q::class.java, LocalTimeAdapter())
    a(k::class.java, LocalDateAdapter())
    a(Survey::class.java, SurveyDeserializer())
    a(UUID::class.java, UUIDAdapter())
    a(h::class.java, InstantAdapter())
    a(StartupAgricallResponse::class.java, AgricallDeserializer())

    // Pretty printing is applied only when asked for; GsonProvider uses the default, so shared
    // output is compact.
    if (prettyPrint) {
        c()
    }
}
