package com.dorvivia.overview.client.portal.gson

import com.google.gson.A
import com.google.gson.B
import com.google.gson.C
import com.google.gson.u
import com.google.gson.v
import com.google.gson.w
import java.lang.reflect.Type
import org.threeten.bp.q

/**
 * Writes toString() output, which deserialize must accept unchanged for times to round-trip.
 */
class LocalTimeAdapter : v<q>, C<q> {
    override fun deserialize(json: w, typeOfT: Type, context: u): q {
        return q.a(json.h())
    }

    override fun serialize(src: q, typeOfSrc: Type, context: B): w {
        return A(src.toString())
    }

}
