/*
 * Holds whether each of three report sections is expanded, plus the origin of the last report if
 * there is one. It writes itself to a Parcel and reads itself back by hand. The two sides must
 * stay in the same field order.
 */
package com.dorvivia.overview.activities.home.reports

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.dorvivia.overview.activities.home.reports.recycler.LabelEntity

@SuppressLint("ParcelCreator")
data class ReportsFragmentState(val createReportExpanded: Boolean = true,
                                val recentReportsExpanded: Boolean = true,
                                val bookmarksExpanded: Boolean = true,
                                val lastReportOrigin: LabelEntity.LabelConfig? = null) : Parcelable {
    override fun describeContents() = 0

    /**
     * Layout: three ints for the flags (1 true, 0 false), a presence int, then the enum name only
     * when present.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(if(createReportExpanded) 1 else 0)
            writeInt(if(recentReportsExpanded) 1 else 0)
            writeInt(if(bookmarksExpanded) 1 else 0)
            // apply returns its non-null receiver, so the elvis branch runs only when
            // lastReportOrigin is null; null writes just 0, a value writes 1 and then its name.
            lastReportOrigin?.apply {
                writeInt(1)
                writeString(name)
            } ?: writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ReportsFragmentState> {
        override fun createFromParcel(parcel: Parcel): ReportsFragmentState {
            return ReportsFragmentState(
                    parcel.readInt() !=0,
                    parcel.readInt() !=0,
                    parcel.readInt() !=0,
                    if(parcel.readInt() !=0) LabelEntity.LabelConfig.valueOf(parcel.readString()) else null
            )
        }

        override fun newArray(size: Int): Array<ReportsFragmentState?> = arrayOfNulls(size)
    }
}
