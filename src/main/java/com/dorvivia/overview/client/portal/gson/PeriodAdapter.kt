package com.dorvivia.overview.client.portal.gson

import com.google.gson.A
import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.y

/**
 * Serializes with toString(); deserialize must accept that same text for periods to round-trip.
 */
class PeriodAdapter : v<y>, C<y> {
    override fun deserialize(json: w, typeOfT: Type, context: u): y? {
        return y.a(json.h())
    }

    override fun serialize(src: y, typeOfSrc: Type, context: B): w {
        return A(src.toString())
    }

}
