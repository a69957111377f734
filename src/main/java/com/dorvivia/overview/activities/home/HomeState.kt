/*
 * Holds the home screen's reports and criteria, and lets them survive in a Parcel by writing each
 * report as a Gson JSON string. Reading the strings back in the same order rebuilds the state.
 */
package com.dorvivia.overview.activities.home

import android.os.Parcel
import android.os.Parcelable

import com.dorvivia.overview.client.portal.gson.GsonProvider
import com.dorvivia.overview.model.criteria.Criteria
import com.dorvivia.overview.model.reports.AggregatedReport
import com.dorvivia.overview.model.reports.Report

data class HomeState(
        val aggregatedReport: AggregatedReport? = null,
        val report: Report? = null,
        val criteria: Criteria? = null
) : Parcelable {

    /**
     * Computed once at construction; true only when both reports are present.
     */
    val hasFullContent: Boolean = aggregatedReport != null && report != null

    // Only the reports are parceled; criteria is restored as null.
    constructor(parcel: Parcel) : this(
            GsonProvider.gson.fromJson(parcel.readString(), AggregatedReport::class.java),
            GsonProvider.gson.fromJson(parcel.readString(), Report::class.java),
            null
    )

    /**
     * The write order, aggregated report then report, must match the read order in the Parcel
     * constructor, or each string is parsed as the wrong type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GsonProvider.gson.toJson(aggregatedReport))
        parcel.writeString(GsonProvider.gson.toJson(report))
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HomeState> {
        override fun createFromParcel(parcel: Parcel): HomeState {
            return HomeState(parcel)
        }

        override fun newArray(size: Int): Array<HomeState?> {
            return arrayOfNulls(size)
        }
    }
}
